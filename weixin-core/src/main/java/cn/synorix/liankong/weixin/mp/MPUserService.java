/*
 * Exchanges a mini-program login code with WeChat and decrypts the user's open data with the
 * resulting session key. code2Session reads the credentials from WeixinProperties.getMp(), calls
 * apiUrl plus /sns/jscode2session through a new RestTemplate, turns a non-zero errcode into a
 * RuntimeException carrying errmsg, and returns the session fields. The sessionKey it returns is
 * the key that decrypt takes, along with the client's IV and ciphertext. decrypt returns the
 * decrypted JSON as a map.
 */
package cn.synorix.liankong.weixin.mp;

import cn.synorix.liankong.weixin.config.WeixinMiniProgramProperties;
import cn.synorix.liankong.weixin.config.WeixinProperties;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 小程序用户: 登录凭证校验 (code2Session) 与开放数据解密
 */
@Service
public class MPUserService {

	/**
	 * Shared configuration; both the API base URL and the mini-program settings are read again on
	 * every call.
	 */
	@Autowired
	private WeixinProperties weixinProperties;

	/**
	 * Exchanges a wx.login code for the user's session. The result keys are openid, sessionKey and,
	 * when WeChat sends one, unionid.
	 */
	public Map<String, Object> code2Session(String code) {
		WeixinMiniProgramProperties weixinMiniProgramProperties = weixinProperties.getMp();
		// Fails before any HTTP request when no weixin.mp block is configured.
		if (weixinMiniProgramProperties == null) {
			throw new RuntimeException("当前未配置小程序APP ID信息");
		}
		// RestTemplate fills the {appid}, {secret} and {code} placeholders in order from the
		// trailing arguments and URI-encodes them.
		String url = weixinProperties.getApiUrl() + "/sns/jscode2session?appid={appid}&secret={secret}&js_code={code}&grant_type=authorization_code";
		ResponseEntity<String> responseEntity = new RestTemplate().getForEntity(url, String.class,
				weixinMiniProgramProperties.getAppId(), weixinMiniProgramProperties.getAppSecret(), code);
		JsonObject jsonObject = new JsonParser().parse(responseEntity.getBody()).getAsJsonObject();
		// A body without errcode, or with errcode 0, counts as success.
		if (jsonObject.has("errcode") && jsonObject.get("errcode").getAsInt() != 0) {
			throw new RuntimeException("微信异常:" + jsonObject.get("errmsg").getAsString());
		}
		Map<String, Object> result = new HashMap<>();
		// openid and session_key are required; if either is absent, Gson's get returns null and
		// getAsString throws a NullPointerException.
		result.put("openid", jsonObject.get("openid").getAsString());
		result.put("sessionKey", jsonObject.get("session_key").getAsString());
		if (jsonObject.has("unionid")) {
			result.put("unionid", jsonObject.get("unionid").getAsString());
		}
		return result;
	}

	/**
	 * Decrypts mini-program open data (e.g. the phone number: phoneNumber, purePhoneNumber,
	 * countryCode, watermark): AES-128-CBC with the Base64 session key and IV.
	 */
	public Map<String, Object> decrypt(String ivData, String encryptedData, String sessionKey) throws Exception {
		// The key size comes from the decoded session key, so a 16-byte key gives AES-128; a wrong
		// key or IV usually surfaces as a padding exception from doFinal.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(Base64.getDecoder().decode(sessionKey), "AES"),
				new IvParameterSpec(Base64.getDecoder().decode(ivData)));
		String json = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData)), StandardCharsets.UTF_8);
		// With a raw Map target, Gson turns JSON numbers into Double and nested objects such as
		// watermark into maps.
		return new Gson().fromJson(json, Map.class);
	}
}
