/*
 * Turns a mini-program login code into a session through MPUserService. One endpoint returns the
 * session data without its key; the other uses the session key to decrypt the submitted phone data
 * and adds the openid.
 */
package cn.synorix.liankong.sns.controller;

import cn.synorix.liankong.sns.api.MPRestAPI;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;
import cn.synorix.liankong.weixin.mp.MPUserService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MPController implements MPRestAPI {

	@Autowired
	private MPUserService mpUserService;

	@Override
	public Response updateSessionKey(String code) {
		Map<String, Object> updateRet = mpUserService.code2Session(code);
		// The session key is removed so it never reaches the client; the other entries are
		// returned.
		updateRet.remove("sessionKey");
		return ResponseBuilder.ok(updateRet).build();
	}

	@Override
	public Response getUserPhoneNumber(Map<String, String> params) {
		String code = params.get("code");
		String ivData = params.get("ivData");
		String encryptedData = params.get("encrypData");
		String userEncryptedData = params.get("userEncryptedData");
		// 获取session，用于解密数据
		Map<String, Object> sessionResult = mpUserService.code2Session(code);
		// String.valueOf turns a missing entry into the text "null", not null.
		String openid = String.valueOf(sessionResult.get("openid"));
		String sessionKey = String.valueOf(sessionResult.get("sessionKey"));
		try {
			Map<String, Object> phoneInfoMap = mpUserService.decrypt(ivData, encryptedData, sessionKey);
			phoneInfoMap.put("openId", openid);
			return ResponseBuilder.ok(phoneInfoMap).build();
		} catch (Exception e) {
			e.printStackTrace();
			// Any decryption failure becomes a fixed error response instead of propagating.
			return ResponseBuilder.error("获取手机号失败").build();
		}
	}

}
