/*
 * SMS client bean for the server configured under key aliyun, building signed query strings. init
 * turns the server params into a sorted map of fixed request parameters: Username becomes
 * AccessKeyId, Unitid becomes RegionId, and Passwd is kept as the signing secret. Each
 * createSendData call copies that map, adds a fresh nonce, a GMT timestamp, the phone numbers, the
 * template code and optional JSON parameters, encodes and signs the sorted set with HMAC-SHA1, and
 * returns the query string with Signature in front. response only logs the reply.
 */
package cn.synorix.sms.support;

import cn.synorix.liankong.utils.Base64Utils;
import cn.synorix.sms.core.Client;
import cn.synorix.sms.core.annotation.SMSClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component("aliyunSMS")
@SMSClient(configKey = "aliyun")
public class ALiYunClient extends Client {

    private static final Logger log = LoggerFactory.getLogger(ALiYunClient.class);

    /**
     * The literal 'Z' is correct only because init sets the time zone to GMT. SimpleDateFormat is
     * not thread-safe, so createSendData is synchronized.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Built once in init and only cloned afterwards, so each send starts from the same parameters.
     */
    private TreeMap<String, String> sendParamsTemplate = null;

    private String signName = null;

    private String accessSecret = null;

    @Override
    public void init() {
        Map<String, String> aLiYunConfig = this.getSmsServer().getParams();
        sendParamsTemplate = new TreeMap<String, String>();

        simpleDateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));

        signName = aLiYunConfig.get("SignName");
        accessSecret = aLiYunConfig.get("Passwd");

        sendParamsTemplate.put("AccessKeyId", aLiYunConfig.get("Username"));
        sendParamsTemplate.put("SignName", signName);
        sendParamsTemplate.put("Action", aLiYunConfig.get("Action"));
        sendParamsTemplate.put("Format", aLiYunConfig.get("Format"));
        sendParamsTemplate.put("RegionId", aLiYunConfig.get("Unitid"));
        sendParamsTemplate.put("SignatureMethod", "HMAC-SHA1");
        // Empty placeholders; createSendData overwrites both on every call.
        sendParamsTemplate.put("SignatureNonce", "");
        sendParamsTemplate.put("SignatureVersion", "1.0");
        sendParamsTemplate.put("Timestamp", "");
        sendParamsTemplate.put("Version", aLiYunConfig.get("Version"));


    }

    @Override
    public synchronized String createSendData(String tels, String template, Map<String, String> params) {

        // Works on a copy so per-call values never reach the shared template map.
        TreeMap<String, String> sendDataMap = (TreeMap<String, String>) sendParamsTemplate.clone();

        String uuid = UUID.randomUUID().toString();
        sendDataMap.put("SignatureNonce", uuid);
        sendDataMap.put("Timestamp", simpleDateFormat.format(new Date()));

        sendDataMap.put("PhoneNumbers", tels);
        // The template here is whatever Client.send chose: the template ID when the server's send
        // mode is ID, otherwise the filled-in content.
        sendDataMap.put("TemplateCode", template);
        // A template without parameters is sent without TemplateParam.
        if (!ObjectUtils.isEmpty(params)) {
            sendDataMap.put("TemplateParam", this.toJson(params));
        }

        // TreeMap keeps the parameters sorted by key, as the signature requires
        StringBuilder sortQueryStringTmp = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> it = sendDataMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> item = it.next();
            sortQueryStringTmp.append("&")
                    .append(specialUrlEncode(item.getKey()))
                    .append("=")
                    .append(specialUrlEncode(item.getValue()));
        }

        // Drops the leading '&' added before the first pair.
        String sortedQueryString = sortQueryStringTmp.deleteCharAt(0).toString();

        System.out.println(sortedQueryString);

        StringBuilder stringToSign = new StringBuilder();
        // The signed string is always GET&%2F& followed by the already encoded query string,
        // encoded a second time.
        stringToSign.append("GET").append("&");
        stringToSign.append(specialUrlEncode("/")).append("&");
        stringToSign.append(specialUrlEncode(sortedQueryString));

        try {
            // The HMAC key is the secret followed by '&'.
            String sign = this.sign(accessSecret + "&", stringToSign.toString());

            // Signature is put in front and is not itself one of the signed parameters. On a
            // signing error the method logs it and returns null.
            return String.format("%s=%s&%s", "Signature", specialUrlEncode(sign), sortedQueryString);

        } catch (Exception e) {
            log.error("发送短信计算签名错误", e);
        }

        return null;
    }

    /**
     * Builds a flat JSON object of strings: {code=123} first becomes {,"code":"123" and deleting
     * index 1 removes the comma, giving {"code":"123"}.
     */
    private String toJson(Map<String, String> params) {

        if (ObjectUtils.isEmpty(params) || (params.size() <= 0)) {

            return null;
        }

        StringBuilder resultString = new StringBuilder("{");

        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {

            Map.Entry<String, String> item = it.next();

            resultString.append(",\"").append(item.getKey()).append("\":")
                    .append("\"").append(item.getValue()).append("\"");
        }

        return resultString.deleteCharAt(1).append("}").toString();
    }

    /**
     * Percent-encodes in UTF-8, then adjusts URLEncoder's form encoding: "a b*~" becomes a+b*%7E
     * and then a%20b%2A~.
     */
    public String specialUrlEncode(String value) {

        try {
            return URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Computes HMAC-SHA1 of the UTF-8 bytes of stringToSign, keyed by the UTF-8 bytes of
     * accessSecret, and returns Base64Utils.encoder applied to the raw MAC.
     */
    public String sign(String accessSecret, String stringToSign) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessSecret.getBytes("UTF-8"), "HmacSHA1"));
        byte[] signData = mac.doFinal(stringToSign.getBytes("UTF-8"));
        return Base64Utils.encoder(signData);
    }

    @Override
    public void response(int status, String data) {

        log.info("发送短信结果：{}", data);

    }
}
