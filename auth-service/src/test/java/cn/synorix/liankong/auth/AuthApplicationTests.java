/*
 * Boots the whole auth service with MockMvc and drives password login, refresh, logout and mobile
 * login end to end. The user and log Feign clients are replaced by Mockito beans. Issued tokens
 * are read back through a RedisTokenStore that uses the resource servers' prefix, to show that the
 * stored authentication holds a LiankongUser with the expected id. Each test also verifies which
 * log records were sent. setUp runs before every test, so each test starts with an uncached
 * password user whose password is "secret".
 */
package cn.synorix.liankong.auth;

import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.api.user.RemoteUpmsService;
import cn.synorix.liankong.common.security.config.LiankongResourceServerConfig;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.jayway.jsonpath.JsonPath;
import feign.FeignException;
import feign.Request;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Objects;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.cache.CacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.store.redis.RedisTokenStore;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
class AuthApplicationTests {
    /**
     * Basic header for client id and secret both "liankong"; logins pass only if it matches a
     * client registration.
     */
    private static final String CLIENT = basic("liankong", "liankong");
    private static final String USERNAME = "auth-test";
    /**
     * The phone number given to every test user; mobile logins send the social code "sms@"
     * followed by it.
     */
    private static final String PHONE = "13900000001";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;
    @Autowired
    private CacheManager cacheManager;
    /**
     * The MockBeans replace the Feign clients in the context, so no remote service is called, and
     * an unstubbed call returns Mockito's default of null.
     */
    @MockBean
    private RemoteUpmsService remoteUpmsService;
    @MockBean
    private RemoteLogService remoteLogService;

    /**
     * The token store exactly as the resource servers read it.
     */
    private RedisTokenStore resourceTokenStore;

    @BeforeEach
    void setUp() {
        // Rebuilt for each test with the prefix the resource servers use, so reads here go through
        // the same keys as theirs.
        resourceTokenStore = new RedisTokenStore(redisConnectionFactory);
        resourceTokenStore.setPrefix(LiankongResourceServerConfig.TOKEN_PREFIX);
        // Evicting the cached user details forces the next login to call the stubbed user service
        // instead of reusing a user cached by an earlier test.
        Objects.requireNonNull(cacheManager.getCache("user_details")).evict(USERNAME);
        // The password is BCrypt-encoded so that the service's encoder can match "secret"; locked
        // 0 leaves the account usable.
        when(remoteUpmsService.getUserInfoByUserName(USERNAME))
                .thenReturn(ResponseBuilder.ok(user(7L, USERNAME, new BCryptPasswordEncoder().encode("secret"), 1, 0)).build());
    }

    @Test
    void passwordLoginGivesTokenForResourceServersLogsItAndRefreshes() throws Exception {
        // user_id 7 in the token body comes from the stubbed user.
        String body = login("secret").andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.user_id").value(7))
                .andReturn().getResponse().getContentAsString();
        // Reading through the resource-side store shows the token was saved under their prefix and
        // that its principal comes back as a LiankongUser.
        OAuth2Authentication stored = resourceTokenStore.readAuthentication((String) JsonPath.read(body, "$.data.access_token"));
        assertThat(((LiankongUser) stored.getPrincipal()).getId()).isEqualTo(7L);
        // Exactly one matching success log: title is the username plus the login suffix, type "0",
        // serviceId "liankong" and creator the username.
        verify(remoteLogService).saveLog(argThat(log -> (USERNAME + "用户登录").equals(log.getTitle())
                && "0".equals(log.getType()) && "liankong".equals(log.getServiceId()) && USERNAME.equals(log.getCreateBy())));

        // Refresh grant using the returned refresh token; the refreshed response still names the
        // same username.
        mvc.perform(post("/oauth/token").header(HttpHeaders.AUTHORIZATION, CLIENT)
                        .param("grant_type", "refresh_token").param("refresh_token", (String) JsonPath.read(body, "$.data.refresh_token")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.username").value(USERNAME));
    }

    @Test
    void wrongPasswordIsTranslatedAndLoggedAsFailure() throws Exception {
        // A wrong password yields invalid_grant with status 400; the translator substitutes the
        // project's message and adds code "1002" as a string.
        login("wrong").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error").value("invalid_grant"))
                .andExpect(jsonPath("$.error_description").value("用户名或者密码无效!"))
                .andExpect(jsonPath("$.code").value("1002"));
        // The failure log has type "1" and the attempted username as its params.
        verify(remoteLogService).saveLog(argThat(log -> "1".equals(log.getType()) && USERNAME.equals(log.getParams())));
    }

    @Test
    void wrongClientSecretIsRejectedAndNotLoggedAsUserLogin() throws Exception {
        // A wrong client secret fails client authentication with 401 before the password grant
        // runs; code 1 comes from that error body.
        mvc.perform(post("/oauth/token").header(HttpHeaders.AUTHORIZATION, basic("liankong", "bad"))
                        .param("grant_type", "password").param("username", USERNAME).param("password", "secret"))
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.code").value(1));
        // never() shows that a client failure produces neither a success log nor a failure log.
        verify(remoteLogService, never()).saveLog(any());
    }

    @Test
    void logoutRemovesTheTokenAndSavesALog() throws Exception {
        // This login also sends a success log, so the verification below matches on the logout
        // title rather than counting every saveLog call.
        String token = JsonPath.read(login("secret").andReturn().getResponse().getContentAsString(), "$.data.access_token");
        // Logout takes the access token in a Bearer header and answers with code 0 and a success
        // message in data.
        mvc.perform(post("/logout/user").header(HttpHeaders.AUTHORIZATION, "Bearer " + token))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data").value("退出成功"));
        // After logout the token is gone from the shared store, so a resource server reading it
        // would find nothing.
        assertThat(resourceTokenStore.readAccessToken(token)).isNull();
        verify(remoteLogService).saveLog(argThat(log -> "用户退出".equals(log.getTitle()) && USERNAME.equals(log.getCreateBy())));
    }

    @Test
    void mobileLoginGivesTokenForTheSocialUser() throws Exception {
        // Stubs the social lookup for user id 8; the password is null because the mobile path
        // checks none.
        when(remoteUpmsService.getUserInfoByUserSocialCode("sms@" + PHONE)).thenReturn(ResponseBuilder.ok(user(8L, PHONE, null, null, 0)).build());
        String body = mobileLogin(CLIENT).andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.phone_number").value(PHONE))
                .andReturn().getResponse().getContentAsString();
        OAuth2Authentication stored = resourceTokenStore.readAuthentication((String) JsonPath.read(body, "$.data.access_token"));
        assertThat(((LiankongUser) stored.getPrincipal()).getId()).isEqualTo(8L);
        // The login title starts with the phone number, which is this user's login name.
        verify(remoteLogService).saveLog(argThat(log -> (PHONE + "用户登录").equals(log.getTitle())));
    }

    @Test
    void mobileLoginRefusesUnknownOrLockedUsersAndBadClients() throws Exception {
        // A successful reply with no user data; the test expects 401, code 1 and a failure log
        // carrying the social code as params.
        when(remoteUpmsService.getUserInfoByUserSocialCode("sms@" + PHONE)).thenReturn(ResponseBuilder.ok().build());
        mobileLogin(CLIENT).andExpect(status().isUnauthorized()).andExpect(jsonPath("$.code").value(1));
        verify(remoteLogService).saveLog(argThat(log -> "1".equals(log.getType()) && ("sms@" + PHONE).equals(log.getParams())));

        // Locked flag 1: the user is found but refused, and the response has no data.
        when(remoteUpmsService.getUserInfoByUserSocialCode("sms@" + PHONE)).thenReturn(ResponseBuilder.ok(user(8L, PHONE, null, null, 1)).build());
        mobileLogin(CLIENT).andExpect(status().isUnauthorized()).andExpect(jsonPath("$.data").doesNotExist());

        when(remoteUpmsService.getUserInfoByUserSocialCode("sms@" + PHONE)).thenReturn(ResponseBuilder.ok(user(8L, PHONE, null, null, 0)).build());
        // A valid user but a wrong client secret; this attempt never reaches the user service,
        // which is why the lookup count below is three and not four.
        mobileLogin(basic("liankong", "bad")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.message").value("客户端认证失败"));
        // the user service refuses the login type or social code: a failed login, not an error page
        when(remoteUpmsService.getUserInfoByUserSocialCode("sms@" + PHONE)).thenThrow(new FeignException.InternalServerError("refused",
                Request.create(Request.HttpMethod.GET, "/user", Collections.emptyMap(), null, StandardCharsets.UTF_8, null), null));
        // A Feign 500 from the user service becomes a 401 with "Bad credentials" instead of an
        // error page.
        mobileLogin(CLIENT).andExpect(status().isUnauthorized()).andExpect(jsonPath("$.message").value("Bad credentials"));
        verify(remoteUpmsService, times(3)).getUserInfoByUserSocialCode(any());
        // Three failure logs, for the unknown user, the locked user and the refused lookup; the
        // bad-client attempt adds none.
        verify(remoteLogService, times(3)).saveLog(argThat(log -> "1".equals(log.getType())));
        // Only the Feign case's log records "Bad credentials" as its exception text.
        verify(remoteLogService).saveLog(argThat(log -> "Bad credentials".equals(log.getException())));
    }

    /**
     * Password grant for the test user with the shared client.
     */
    private ResultActions login(String password) throws Exception {
        return mvc.perform(post("/oauth/token").header(HttpHeaders.AUTHORIZATION, CLIENT)
                .param("grant_type", "password").param("username", USERNAME).param("password", password));
    }

    private ResultActions mobileLogin(String client) throws Exception {
        return mvc.perform(post("/mobile/token").header(HttpHeaders.AUTHORIZATION, client).param("mobile", "sms@" + PHONE));
    }

    /**
     * Builds the user service's reply; the mobile tests vary only the id, the password, the
     * version and the locked flag.
     */
    private static UserInfo user(Long id, String loginName, String password, Integer version, int locked) {
        UserModel model = UserModel.builder().id(id).loginName(loginName).loginPassword(password).phoneNumber(PHONE)
                .version(version).locked(locked).build();
        return UserInfo.builder().user(model).build();
    }

    private static String basic(String clientId, String secret) {
        // A standard Basic header: the Base64 of "id:secret" encoded as UTF-8.
        return "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + secret).getBytes(StandardCharsets.UTF_8));
    }
}
