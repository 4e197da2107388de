/*
 * Starts a small application with the resource server enabled and drives it through MockMvc. Real
 * tokens are issued into Redis with TestTokens, so a Redis server must be reachable. The tests
 * check three things: an Inner endpoint answers with or without a token, other endpoints need a
 * token the store knows, and the Feign interceptor sees the caller's token from another thread.
 * The nested App is both the Spring Boot application and the controller.
 */
package cn.synorix.liankong.common.security;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.synorix.liankong.common.security.annotation.EnableLiankongResourceServer;
import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.web.annotation.Ignore;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.task.TaskDecorator;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(classes = ResourceServerTest.App.class)
@AutoConfigureMockMvc
class ResourceServerTest {

    @Autowired
    MockMvc mockMvc;
    @Autowired
    RedisConnectionFactory redisConnectionFactory;

    @Test
    void innerEndpointsAreOpenAndStillSeeASentToken() throws Exception {
        // Without a token, the Inner endpoint still runs, but getUser() is null, so the body is
        // "7:none".
        mockMvc.perform(get("/open/7")).andExpect(status().isOk()).andExpect(content().string("7:none"));
        // With a token, the user is resolved. getRoleNames drops ROLE_ID_3, so the body becomes
        // "7:alice[MJ_1]".
        String token = TestTokens.issue(redisConnectionFactory, 42L, "alice", "MJ_1", "ROLE_ID_3");
        mockMvc.perform(get("/open/7").header("Authorization", "Bearer " + token))
                .andExpect(status().isOk()).andExpect(content().string("7:alice[MJ_1]"));
    }

    @Test
    void otherEndpointsNeedAValidTokenAndIgnoredMethodsAreNotMapped() throws Exception {
        // Both a missing header and a token the store does not know get 401 from the entry point.
        mockMvc.perform(get("/me")).andExpect(status().isUnauthorized());
        mockMvc.perform(get("/me").header("Authorization", "Bearer unknown")).andExpect(status().isUnauthorized());
        String token = TestTokens.issue(redisConnectionFactory, 42L, "alice");
        mockMvc.perform(get("/me").header("Authorization", "Bearer " + token)).andExpect(content().string("42"));
        // A valid token gets past security, and the @Ignore method is expected not to be mapped,
        // so the answer is 404 rather than 401 or a body.
        mockMvc.perform(get("/ignored").header("Authorization", "Bearer " + token)).andExpect(status().isNotFound());
    }

    @Test
    void feignCallsFromAsyncWorkCarryTheCallersToken() throws Exception {
        String token = TestTokens.issue(redisConnectionFactory, 42L, "alice");
        // headers().get returns a collection, hence the brackets around the single header value.
        mockMvc.perform(get("/forward").header("Authorization", "Bearer " + token))
                .andExpect(content().string("[Bearer " + token + "]"));
    }

    @SpringBootApplication
    @EnableLiankongResourceServer
    @RestController
    static class App {

        @Inner
        @GetMapping("/open/{id}")
        public String open(@PathVariable("id") String id) {
            LiankongUser user = SecurityUtils.getUser();
            return id + ":" + (user == null ? "none" : user.getUsername() + SecurityUtils.getRoleNames());
        }

        @GetMapping("/me")
        public String me() {
            // getUser() cannot be null here, because /me is not Inner and security rejects calls
            // without a token before this runs.
            return String.valueOf(SecurityUtils.getUser().getId());
        }

        @Autowired
        RequestInterceptor interceptor;
        @Autowired
        TaskDecorator taskDecorator;

        @GetMapping("/forward")
        public String forward() throws Exception {
            RequestTemplate template = new RequestTemplate();
            // decorate runs on the request thread and captures its SecurityContext. Without it,
            // the new thread would start with an empty context and the interceptor would add no
            // header.
            Thread thread = new Thread(taskDecorator.decorate(() -> interceptor.apply(template)));
            thread.start();
            thread.join();
            // If no header was added, the result is the text "null" and the assertion fails.
            return String.valueOf(template.headers().get("Authorization"));
        }

        @Ignore
        @GetMapping("/ignored")
        public String ignored() {
            return "mapped";
        }
    }
}
