/*
 * Wraps the WeChat official-account HTTP API for a Spring service: it builds OAuth authorize and
 * QR-login URLs, trades an OAuth code for user tokens, reads a follower's profile, sends template
 * messages, pushes the menu and signs JS-SDK pages. Each remote call creates its own RestTemplate
 * and fills URI template variables from the oa settings in WeixinProperties. The token, ticket,
 * OAuth and profile calls throw RuntimeException on an error reply. The access token and JS-API
 * ticket live in instance fields; accessTokenTick must run for jsSignature to have a ticket, and
 * each ticket refresh first fetches a new access token.
 */
package cn.synorix.liankong.weixin.oa;

import cn.synorix.liankong.utils.SHAUtils;
import cn.synorix.liankong.utils.TextUtils;
import cn.synorix.liankong.utils.URLUtils;
import cn.synorix.liankong.weixin.config.WeixinMiniProgramProperties;
import cn.synorix.liankong.weixin.config.WeixinOfficialAccountProperties;
import cn.synorix.liankong.weixin.config.WeixinProperties;
import cn.synorix.liankong.weixin.vo.DataItem;
import cn.synorix.liankong.weixin.vo.MenuItem;
import cn.synorix.liankong.weixin.vo.MiniProgramVO;
import cn.synorix.liankong.weixin.vo.TemplateMessage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class OAWebService {

    private static final Logger log = LoggerFactory.getLogger(OAWebService.class);

	/**
	 * Supplies the oa and mp settings and the base URL for the token, ticket, user, message and
	 * menu calls.
	 */
	@Autowired
	private WeixinProperties weixinProperties;
	
    /**
     * Holds the latest token from getAccessToken; each refresh overwrites it, and
     * getBaseInfoByOpenId sets it back to null after each profile lookup.
     */
    private String accessToken;
    /**
     * Holds the ticket from getJsApiTicket, which jsSignature reads; it stays null until the first
     * scheduled refresh succeeds, and a null ticket is formatted into the signature source as the
     * text null.
     */
    private String jsApiTicket;

    /**
     * Uses one thread, so scheduled ticket refreshes run one after another and never overlap.
     */
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();


    /**
     * Builds the silent snsapi_base OAuth link that sends the user back to the configured domain
     * plus /oa/code. The state is URL-encoded so characters such as & in it don't split the query.
     */
    public String authorizeBase(String state) {
        WeixinOfficialAccountProperties weixinOfficialAccountProperties = weixinProperties.getOa();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://open.weixin.qq.com/connect/oauth2/authorize");
        stringBuilder.append("?appid=" + weixinOfficialAccountProperties.getAppId());
        stringBuilder.append("&redirect_uri=" + URLUtils.encoder(weixinOfficialAccountProperties.getDomain() + "/oa/code"));
        stringBuilder.append("&response_type=code");
        stringBuilder.append("&scope=snsapi_base");
        stringBuilder.append("&connect_redirect=1");
        stringBuilder.append("&state=" + URLUtils.encoder(state));
        stringBuilder.append("#wechat_redirect");
        return stringBuilder.toString();
    }
    
    /**
     * 获取并缓存微信接口调用凭证
     */
    public String getAccessToken() {

        // 调用微信接口的基础Token

        RestTemplate restTemplate = new RestTemplate();
        WeixinOfficialAccountProperties weixinOfficialAccountProperties = weixinProperties.getOa();
      
        if (weixinOfficialAccountProperties == null) {
            throw new RuntimeException("当前未配置公众号APP ID信息");
        }
        log.info("刷新微信Token..");
        // {appid}:   APPID
        // {secret}:  密钥
        String url = weixinProperties.getApiUrl() + "/cgi-bin/token?grant_type=client_credential&appid={appid}&secret={secret}";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        final HttpEntity<String> httpEntity = new HttpEntity<>(headers);
        final ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.GET, httpEntity, String.class,
        											weixinOfficialAccountProperties.getAppId(), 
        											weixinOfficialAccountProperties.getAppSecret());
        // A non-200 status that RestTemplate does not already throw for skips the update, so the
        // earlier token, possibly null, is returned.
        if (responseEntity.getStatusCodeValue() == HttpStatus.OK.value()) {
            String body = responseEntity.getBody();
            log.debug("微信Token响应已接收");
            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
            // Any errcode key fails the refresh, whatever its value.
            if (jsonObject.has("errcode")) {
                String msg = jsonObject.get("errmsg").getAsString();
                log.info("刷新微信Token失败：" + msg);
                throw new RuntimeException("微信异常:" + msg);
            }
            // Every call requests a new token, which replaces the stored one.
            this.accessToken = jsonObject.get("access_token").getAsString();
            Integer expiredIn = jsonObject.get("expires_in").getAsInt();
        }
        return this.accessToken;
    }

    /**
     * Refreshes jsApiTicket: it fetches a fresh access token first and passes it straight into the
     * request, so each ticket refresh makes two remote calls.
     */
    public void getJsApiTicket() {
        // 用于调用微信JavaScript接口的临时票据
        RestTemplate restTemplate = new RestTemplate();
        WeixinOfficialAccountProperties weixinOfficialAccountProperties = weixinProperties.getOa();
      
        if (weixinOfficialAccountProperties == null) {
            throw new RuntimeException("当前未配置公众号APP ID信息");
        }
        log.info("刷新微信JS-API Ticket..");
        // {accessToken}:   access_token
        String url = weixinProperties.getApiUrl() + "/cgi-bin/ticket/getticket?access_token={accessToken}&type=jsapi";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        final HttpEntity<String> httpEntity = new HttpEntity<>(headers);
        final ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.GET, httpEntity, String.class,
                getAccessToken());
        if (responseEntity.getStatusCodeValue() == HttpStatus.OK.value()) {
            String body = responseEntity.getBody();
            log.debug("微信JS-API Ticket响应已接收");
            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
            // Only a positive errcode fails, so a reply carrying errcode 0 is taken as success and
            // its ticket is read.
            if (jsonObject.has("errcode") && jsonObject.get("errcode").getAsInt() > 0) {
                String msg = jsonObject.get("errmsg").getAsString();
                log.info("刷新微信JS-API Ticket 失败：" + msg);
                throw new RuntimeException("微信异常:" + msg);
            }
            this.jsApiTicket = jsonObject.get("ticket").getAsString();
            Integer expiredIn = jsonObject.get("expires_in").getAsInt();
        }
    }

    /**
     * The first run starts immediately, then one runs every hour. A run that throws is logged, and
     * the later runs go on.
     */
    public void accessTokenTick() {
        // 每小时刷新一次jsApiTicket，同时刷新accessToken
        executorService.scheduleAtFixedRate(() -> {
            // This catch is needed because a ScheduledExecutorService cancels all later runs of a
            // periodic task once one run throws.
            try {
                getJsApiTicket();
            } catch (RuntimeException e) {
                log.error("刷新微信JS-API Ticket失败", e);
            }
        }, 0, 1, TimeUnit.HOURS);
    }


    /**
     * Exchanges an OAuth code for a per-user token. The result map uses the keys accessKey, openid
     * and refreshToken, and an errcode reply or a non-200 status throws.
     */
    public Map<String, String> code2TokenAndOpenId(String code) {
        // 通过授权code换取access_token和openid
        RestTemplate restTemplate = new RestTemplate();
        WeixinOfficialAccountProperties weixinOfficialAccountProperties = weixinProperties.getOa();
        if (weixinOfficialAccountProperties == null) {
            throw new RuntimeException("当前未配置公众号APP ID信息");
        }
        // {appid}:   APPID
        // {secret}:  密钥
        // {code}:    code
        String url = weixinProperties.getApiUrl() + "/sns/oauth2/access_token?appid={appid}&secret={secret}&code={code}&grant_type=authorization_code";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        final HttpEntity<String> httpEntity = new HttpEntity<>(headers);
        final ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.GET, httpEntity, String.class,
                weixinOfficialAccountProperties.getAppId(), weixinOfficialAccountProperties.getAppSecret(), code);
        if (responseEntity.getStatusCodeValue() == HttpStatus.OK.value()) {
            String body = responseEntity.getBody();
            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
            if (jsonObject.has("errcode")) {
                throw new RuntimeException("微信异常:" + jsonObject.get("errmsg").getAsString());
            }
            String accessToken = jsonObject.get("access_token").getAsString();
            String openid = jsonObject.get("openid").getAsString();
            String refreshToken = jsonObject.get("refresh_token").getAsString();
            Map<String, String> result = new HashMap<>();
            result.put("accessKey", accessToken);
            result.put("openid", openid);
            result.put("refreshToken", refreshToken);
            return result;
        } else {
            throw new RuntimeException("第三方服务网络异常！");
        }
    }


    /**
     * Builds the website QR-login link with scope snsapi_login and the same /oa/code callback as
     * authorizeBase; the state is sent empty.
     */
    public String getQRConnectUrl() {
        WeixinOfficialAccountProperties weixinOfficialAccountProperties = weixinProperties.getOa();
        if (weixinOfficialAccountProperties == null) {
            throw new RuntimeException("当前未配置公众号APP ID信息");
        }
        StringBuilder urlBuild = new StringBuilder("https://open.weixin.qq.com/connect/qrconnect?");
        urlBuild.append("appid=" + weixinOfficialAccountProperties.getAppId());
        urlBuild.append("&redirect_uri=" + URLUtils.encoder(weixinOfficialAccountProperties.getDomain() + "/oa/code"));
        urlBuild.append("&response_type=code");
        urlBuild.append("&scope=snsapi_login");
        urlBuild.append("&state=");
        urlBuild.append("#wechat_redirect");
        return urlBuild.toString();
    }


    /**
     * Reads a follower's profile with the stored access token and returns nickname, headimgurl and
     * unionid; it throws when the user has not followed the account.
     */
    public Map<String,String> getBaseInfoByOpenId(String openId) {
        RestTemplate restTemplate = new RestTemplate();
        WeixinOfficialAccountProperties weixinOfficialAccountProperties = weixinProperties.getOa();
        if (weixinOfficialAccountProperties == null) {
            throw new RuntimeException("当前未配置公众号APP ID信息");
        }
        // {accessToken}: access_token
        // {openId}:      用户OpenId
        String url = weixinProperties.getApiUrl() + "/cgi-bin/user/info?access_token={accessToken}&openId={openId}";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        final HttpEntity<String> httpEntity = new HttpEntity<>(headers);
        // Index 1 of a default RestTemplate's converter list is its String converter, which
        // decodes as ISO-8859-1; swapping in a UTF-8 one keeps Chinese nicknames readable.
        restTemplate.getMessageConverters().set(1, new StringHttpMessageConverter(StandardCharsets.UTF_8));
        // A token is fetched only when none is stored; otherwise the stored one is reused as is.
        if (null==accessToken){
            getAccessToken();
        }
        final ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.GET, httpEntity, String.class,
                accessToken, openId);
        // Clearing the field makes the next call of this method fetch a fresh token.
        accessToken = null;
        if (responseEntity.getStatusCodeValue() == HttpStatus.OK.value()) {
            String body = responseEntity.getBody();
            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
            if (jsonObject.has("errcode")) {
                throw new RuntimeException("微信异常:" + jsonObject.get("errmsg").getAsString());
            }
            // String.valueOf on the JSON element gives 1 for the number 1. A missing subscribe
            // field gives null, and a string 1 keeps its quotes, so both throw.
            if (!"1".equals(String.valueOf(jsonObject.get("subscribe")))){
                throw new RuntimeException("请先关注公众账号");
            }
            String nickname = jsonObject.get("nickname").getAsString();
            String headimgurl = jsonObject.get("headimgurl").getAsString();
            // The map holds null for unionid when the reply has no unionid field.
            String unionid = jsonObject.get("unionid")==null?null:jsonObject.get("unionid").getAsString();
            Map<String,String> result = new HashMap<>();
            result.put("nickname",nickname);
            result.put("headimgurl",headimgurl);
            result.put("unionid", unionid);
            return result;
        } else {
            throw new RuntimeException("第三方服务网络异常！");
        }

    }


    /**
     * Turns a plain key-value map into a TemplateMessage: each entry becomes a DataItem under the
     * same key, and a non-empty path entry also links the message to the configured mini program
     * at that page. For example, {path: pages/home, first: Hi} sets pagepath pages/home and still
     * sends both path and first as data items.
     */
    public void sendTemplateMessage(String userOpenId, String templateId, String url, Map<String, String> data) {
        TemplateMessage templateMessage = new TemplateMessage();
        templateMessage.setTouser(userOpenId);
        templateMessage.setTemplate_id(templateId);
        templateMessage.setUrl(url);
        String path = data == null ? null : data.get("path");
        if (!StringUtils.isEmpty(path)) {
			WeixinMiniProgramProperties weixinMiniProgramProperties = weixinProperties.getMp();
            MiniProgramVO vo = new MiniProgramVO();
            vo.setAppid(weixinMiniProgramProperties.getAppId());
            vo.setPagepath(path);
            templateMessage.setMiniprogram(vo);
        }
        if (data != null) {
            // The LinkedHashMap keeps the data items in the iteration order of the given map.
            templateMessage.setData(new LinkedHashMap<>());
            for (String key : data.keySet()) {
                DataItem dataItem = new DataItem();
                dataItem.setValue(data.get(key));
                templateMessage.getData().put(key, dataItem);
            }
        }
        sendTemplateMessage(templateMessage);
    }

    /**
     * Serializes with plain Gson and fetches a fresh access token for the call. It throws only on
     * a non-200 status; the reply's errcode, msgid and errmsg go to standard output.
     */
    public void sendTemplateMessage(TemplateMessage templateMessage) {
        String jsonData = new Gson().toJson(templateMessage);
        System.out.println("模板消息：" + jsonData);

        String url = weixinProperties.getApiUrl() + "/cgi-bin/message/template/send?access_token={token}";

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        final HttpEntity<String> httpEntity = new HttpEntity<>(jsonData, headers);

        RestTemplate restTemplate = new RestTemplate();
        final ResponseEntity<String> responseEntity = restTemplate.exchange(url,
                HttpMethod.POST,
                httpEntity,
                String.class,
                getAccessToken());
        if (responseEntity.getStatusCodeValue() == HttpStatus.OK.value()) {
            String body = responseEntity.getBody();

            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
            int errorCode = jsonObject.get("errcode").getAsInt();
            int msgId = jsonObject.get("msgid").getAsInt();
            String errMsg = jsonObject.get("errmsg").getAsString();
            System.out.println("errCode: " + errorCode);
            System.out.println("msgId: " + msgId);
            System.out.println("errMsg: " + errMsg);
        } else {
            throw new RuntimeException("第三方服务网络异常！");
        }
    }

    /**
     * Replaces the account's custom menu with one view button that opens a fixed page, sent as a
     * body of the form {button: [...]}.
     */
    public void updateMenu() {
        log.info("更新公众号菜单");
        List<MenuItem> menus = new LinkedList<>();
        // 构建第一个菜单项
        MenuItem menuItemGo = new MenuItem();
        menus.add(menuItemGo);
        menuItemGo.setKey("menu_view_liankong");
        menuItemGo.setName("链控平台");
        menuItemGo.setType("view");
        try {
            menuItemGo.setUrl("https://app.example/app-index.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, List<MenuItem>> params = new HashMap<>();
        params.put("button", menus);
        // HTML escaping is off, so characters such as = and & in the button URL are written
        // literally rather than as unicode escapes.
        String jsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(params);
        final String url = weixinProperties.getApiUrl() + "/cgi-bin/menu/create?access_token={token}";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        final HttpEntity<String> httpEntity = new HttpEntity<>(jsonData, headers);

        RestTemplate restTemplate = new RestTemplate();
        final ResponseEntity<String> responseEntity = restTemplate.exchange(url,
                HttpMethod.POST,
                httpEntity,
                String.class, getAccessToken());
        // Only a non-200 status throws; the reply's errcode and errmsg are printed.
        if (responseEntity.getStatusCodeValue() == HttpStatus.OK.value()) {
            String body = responseEntity.getBody();
            System.out.println("接口响应：" + body);
            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
            int errorCode = jsonObject.get("errcode").getAsInt();
            String errMsg = jsonObject.get("errmsg").getAsString();
            System.out.println("errCode: " + errorCode);
            System.out.println("errMsg: " + errMsg);
        } else {
            throw new RuntimeException("第三方服务网络异常！");
        }
    }

    //-------------------------------------------------------------------------

    public String jsSignature(String pageUrl, String nonceStr, Long timestamp) {
        // The caller passes the page URL encoded, and it is decoded before signing.
        pageUrl = URLUtils.decoder(pageUrl);
        // 删除#后的字符
        int splitIndex = -1;
        if ((splitIndex = pageUrl.indexOf("#")) > -1) {
            pageUrl = pageUrl.substring(0, splitIndex);
        }
        // The four fields appear in ascending ASCII key order joined by &, the form the JS-SDK
        // signature uses; the page must be given the same nonceStr and timestamp.
        String strSignSource = String.format("jsapi_ticket=%s&noncestr=%s&timestamp=%s&url=%s", jsApiTicket, nonceStr, timestamp, pageUrl);
        try {
            // The SHA-1 digest bytes are returned as a hex string.
            byte[] signData = SHAUtils.SHA1(strSignSource);
            return TextUtils.toHexString(signData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable, in which case the caller gets null.
        return null;
    }

}
