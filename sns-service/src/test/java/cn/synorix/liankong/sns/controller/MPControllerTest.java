/*
 * Tests the mini-program endpoints against a WeixinApiServer started on a free port before the
 * class runs; weixinUrl passes its address, and the app id and secret taken from DEFAULT_MP split
 * at ':', to the application properties. Each test obtains logins from the server with mpLogin,
 * posts their code, iv or encrypted data, and checks the JSON answer.
 */
package cn.synorix.liankong.sns.controller;

import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.synorix.liankong.stubs.weixin.WeixinApiServer;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class MPControllerTest {

	static WeixinApiServer weixin;
	static String mpAppId = WeixinApiServer.DEFAULT_MP.split(":")[0];

	@Autowired
	MockMvc mvc;

	@BeforeAll
	static void startWeixin() throws Exception {
		weixin = new WeixinApiServer(WeixinApiServer.DEFAULT_MP).start(0);
	}

	@AfterAll
	static void stopWeixin() {
		weixin.stop();
	}

	@DynamicPropertySource
	static void weixinUrl(DynamicPropertyRegistry registry) {
		// The suppliers are lambdas, so weixin.port() is read when the property is resolved rather
		// than when it is registered.
		registry.add("weixin.api-url", () -> "http://127.0.0.1:" + weixin.port());
		registry.add("weixin.mp.app-id", () -> mpAppId);
		registry.add("weixin.mp.app-secret", () -> WeixinApiServer.DEFAULT_MP.split(":")[1]);
	}

	@Test
	void loginCodeGivesOpenidAndKeepsSessionKey() throws Exception {
		// No phone for this login; only its code and openid are used.
		Map<String, Object> login = weixin.mpLogin(mpAppId, null);
		mvc.perform(put("/sns/mp/update").param("code", (String) login.get("code")))
				.andExpect(jsonPath("$.code", is(0)))
				.andExpect(jsonPath("$.data.openid", is(login.get("openid"))))
				.andExpect(jsonPath("$.data.sessionKey").doesNotExist());
	}

	@Test
	void phoneIsDecryptedWithTheSessionOfTheCode() throws Exception {
		Map<String, Object> login = weixin.mpLogin(mpAppId, "13800138000");
		mvc.perform(post("/sns/mp/getPhone").contentType(MediaType.APPLICATION_JSON).content(body(login, login)))
				.andExpect(jsonPath("$.code", is(0)))
				.andExpect(jsonPath("$.data.phoneNumber", is("13800138000")))
				.andExpect(jsonPath("$.data.openId", is(login.get("openid"))));
	}

	@Test
	void phoneDataOfAnotherSessionIsRejected() throws Exception {
		Map<String, Object> earlier = weixin.mpLogin(mpAppId, "13800138001");
		// Two logins for one number give two sessions; the code of the later with the iv and data
		// of the earlier makes decryption fail, and the endpoint answers code 1.
		Map<String, Object> later = weixin.mpLogin(mpAppId, "13800138001");
		mvc.perform(post("/sns/mp/getPhone").contentType(MediaType.APPLICATION_JSON).content(body(later, earlier)))
				.andExpect(jsonPath("$.code", is(1)))
				.andExpect(jsonPath("$.message", is("获取手机号失败")));
	}

	private static String body(Map<String, Object> codeFrom, Map<String, Object> dataFrom) {
		// ivData and encrypData are the field names the endpoint reads.
		return "{\"code\":\"" + codeFrom.get("code") + "\",\"ivData\":\"" + dataFrom.get("iv") + "\",\"encrypData\":\""
				+ dataFrom.get("encryptedData") + "\"}";
	}
}
