/*
 * Boots a minimal Spring context holding only WeixinProperties and OAWebService, pointed at a
 * local WeixinApiServer that is started before all tests. The first test drives jsapi signing,
 * OAuth code exchange, user info, template messages, menu updates and link building, then checks
 * the stub's recorded state. The second checks that WeChat refusals become RuntimeException
 * messages. The third checks that the scheduled hourly refresh survives an unreachable API.
 */
package cn.synorix.liankong.weixin.oa;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import cn.synorix.liankong.stubs.weixin.WeixinApiServer;
import cn.synorix.liankong.weixin.config.WeixinProperties;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Loading only Config keeps the context to the two beans under test.
 */
@SpringBootTest(classes = OAWebServiceTest.Config.class)
class OAWebServiceTest {

	@EnableConfigurationProperties(WeixinProperties.class)
	@Import(OAWebService.class)
	static class Config {
	}

	static WeixinApiServer weixin;
	/**
	 * DEFAULT_OA holds the app id and secret separated by a colon; the first part is the app id.
	 */
	static String oaAppId = WeixinApiServer.DEFAULT_OA.split(":")[0];

	@Autowired
	OAWebService oaWebService;
	@Autowired
	WeixinProperties weixinProperties;

	@BeforeAll
	static void startWeixin() throws Exception {
		// Passes 0 as the port; the bound port is read later through port().
		weixin = new WeixinApiServer(WeixinApiServer.DEFAULT_OA).start(0);
	}

	@AfterAll
	static void stopWeixin() {
		weixin.stop();
	}

	@DynamicPropertySource
	static void weixin(DynamicPropertyRegistry registry) {
		// The supplier is evaluated when the context resolves the property, after startWeixin has
		// run, so port() is already known.
		registry.add("weixin.api-url", () -> "http://127.0.0.1:" + weixin.port());
		registry.add("weixin.oa.app-id", () -> oaAppId);
		registry.add("weixin.oa.app-secret", () -> WeixinApiServer.DEFAULT_OA.split(":")[1]);
		registry.add("weixin.oa.domain", () -> "http://127.0.0.1:8108");
		// sendTemplateMessage is expected to put this app id into the miniprogram block that is
		// checked below.
		registry.add("weixin.mp.app-id", () -> "wxmini");
	}

	@Test
	@SuppressWarnings("unchecked")
	void officialAccountCalls() {
		// Fetches the jsapi ticket first so that jsSignature has one to sign with.
		oaWebService.getJsApiTicket();
		// The URL arrives percent-encoded with a #top fragment, but the stub verifies against the
		// decoded URL without the fragment, so jsSignature must decode it and drop the fragment.
		String signature = oaWebService.jsSignature("http%3A%2F%2F127.0.0.1%3A8108%2Fpage%3Fa%3D1%23top", "nonce", 1414587457L);
		assertTrue(weixin.checkJsSignature("http://127.0.0.1:8108/page?a=1", "nonce", "1414587457", signature));

		Map<String, Object> authorized = weixin.oaAuthorize(oaAppId, "张三", true);
		Map<String, String> token = oaWebService.code2TokenAndOpenId((String) authorized.get("code"));
		assertEquals(authorized.get("openid"), token.get("openid"));
		assertEquals("张三", oaWebService.getBaseInfoByOpenId(token.get("openid")).get("nickname"));

		// LinkedHashMap keeps first before path in the data sent to WeChat.
		Map<String, String> data = new LinkedHashMap<>();
		data.put("first", "审批通过");
		data.put("path", "pages/index");
		oaWebService.sendTemplateMessage(token.get("openid"), "TPL001", "http://127.0.0.1:8108/", data);
		// The stub records messages in order, so the last one is the message just sent.
		Map<String, Object> sent = weixin.messages().get(weixin.messages().size() - 1);
		assertEquals(token.get("openid"), sent.get("touser"));
		assertEquals("wxmini", ((Map<String, Object>) sent.get("miniprogram")).get("appid"));

		oaWebService.updateMenu();
		List<Map<String, Object>> buttons = (List<Map<String, Object>>) ((Map<String, Object>) weixin.menu(oaAppId)).get("button");
		assertEquals("链控平台", buttons.get(0).get("name"));

		// Only the redirect_uri part is checked: domain plus /oa/code, URL-encoded and followed by
		// another parameter.
		assertTrue(oaWebService.authorizeBase("a b").contains("redirect_uri=http%3A%2F%2F127.0.0.1%3A8108%2Foa%2Fcode&"));
		assertTrue(oaWebService.getQRConnectUrl().contains("appid=" + oaAppId + "&redirect_uri=http%3A%2F%2F127.0.0.1%3A8108%2Foa%2Fcode&"));
	}

	@Test
	void wechatRefusalsBecomeErrors() {
		Map<String, Object> follower = weixin.oaAuthorize(oaAppId, "李四", false);
		String code = (String) follower.get("code");
		// The first exchange uses up the code, so the second returns WeChat's errmsg prefixed with
		// 微信异常.
		oaWebService.code2TokenAndOpenId(code);
		assertEquals("微信异常:code been used", assertThrows(RuntimeException.class, () -> oaWebService.code2TokenAndOpenId(code)).getMessage());
		// Authorised with the flag false, this user's info request must fail with the follow-first
		// message.
		assertEquals("请先关注公众账号", assertThrows(RuntimeException.class, () -> oaWebService.getBaseInfoByOpenId((String) follower.get("openid"))).getMessage());
	}

	@Test
	void aFailedTicketRefreshKeepsTheLaterRefreshes() {
		// A mock executor stops the refresh from running for real and lets the scheduled Runnable
		// be captured.
		ScheduledExecutorService executor = mock(ScheduledExecutorService.class);
		ReflectionTestUtils.setField(oaWebService, "executorService", executor);
		oaWebService.accessTokenTick();
		ArgumentCaptor<Runnable> refresh = ArgumentCaptor.forClass(Runnable.class);
		verify(executor).scheduleAtFixedRate(refresh.capture(), eq(0L), eq(1L), eq(TimeUnit.HOURS));
		String apiUrl = weixinProperties.getApiUrl();
		// Port 1 makes the refresh fail; the Runnable must not throw, because
		// ScheduledExecutorService drops all later runs of a task whose run throws.
		weixinProperties.setApiUrl("http://127.0.0.1:1");
		try {
			assertDoesNotThrow(refresh.getValue()::run);
		} finally {
			// Restored in finally because the cached context and its WeixinProperties are shared
			// with the other tests.
			weixinProperties.setApiUrl(apiUrl);
		}
	}
}
