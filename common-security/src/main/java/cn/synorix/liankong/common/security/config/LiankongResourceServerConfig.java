/*
 * Turns a service into an OAuth2 resource server. Bearer tokens are looked up in Redis under
 * TOKEN_PREFIX, and failed lookups get the JSON 401 from CustomCommenceAuthExceptionEntryPoint.
 * URL rules are built once, at startup, from the handler methods Spring MVC has registered.
 * Methods or controllers carrying Inner get permitAll matchers, and every other path falls through
 * to anyRequest().authenticated(). A Feign interceptor copies the current bearer token onto
 * outgoing calls. The task decorator moves the SecurityContext onto the worker thread, so the
 * interceptor still finds the token there.
 */
package cn.synorix.liankong.common.security.config;

import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.common.security.component.CustomCommenceAuthExceptionEntryPoint;
import com.fasterxml.jackson.databind.ObjectMapper;
import feign.RequestInterceptor;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.task.TaskDecorator;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.concurrent.DelegatingSecurityContextRunnable;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.redis.RedisTokenStore;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Resource server on the Redis token store that auth writes (prefix auth-token:). Handlers marked
 * {@link Inner} are open to everyone; every other request needs a token. Feign calls made for a user,
 * also from {@code @Async} work, carry that user's token on.
 */
@Configuration
@EnableResourceServer
public class LiankongResourceServerConfig extends ResourceServerConfigurerAdapter {
    /**
     * Shared with TestTokens, which writes tokens under the same prefix. If the writer and this
     * store used different prefixes, every lookup would miss and every request would get 401.
     */
    public static final String TOKEN_PREFIX = "auth-token:";

    private final ApplicationContext applicationContext;
    private final RedisConnectionFactory redisConnectionFactory;
    private final ObjectMapper objectMapper;

    public LiankongResourceServerConfig(ApplicationContext applicationContext, RedisConnectionFactory redisConnectionFactory, ObjectMapper objectMapper) {
        this.applicationContext = applicationContext;
        this.redisConnectionFactory = redisConnectionFactory;
        this.objectMapper = objectMapper;
    }

    @Bean
    public TokenStore resourceTokenStore() {
        RedisTokenStore tokenStore = new RedisTokenStore(redisConnectionFactory);
        tokenStore.setPrefix(TOKEN_PREFIX);
        return tokenStore;
    }

    @Bean
    public RequestInterceptor authorizationForwardInterceptor() {
        return template -> {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            // Runs only when the current authentication came from a bearer token, because
            // OAuth2AuthenticationDetails holds the token's type and value. Anonymous or other
            // authentications add nothing. An Authorization header the caller already set is kept.
            if (authentication != null && authentication.getDetails() instanceof OAuth2AuthenticationDetails
                    && !template.headers().containsKey(HttpHeaders.AUTHORIZATION)) {
                OAuth2AuthenticationDetails details = (OAuth2AuthenticationDetails) authentication.getDetails();
                // For example, type Bearer and value abc produce the header "Bearer abc".
                template.header(HttpHeaders.AUTHORIZATION, details.getTokenType() + " " + details.getTokenValue());
            }
        };
    }

    /**
     * {@code @Async} work started while serving a request runs as the same user, so its Feign calls
     * carry the token on too.
     */
    @Bean
    public TaskDecorator securityContextTaskDecorator() {
        // Each Runnable is wrapped with the SecurityContext captured when decorate is called, that
        // is, on the submitting thread. That context is set while the task runs, and the worker's
        // previous context is restored afterwards.
        return DelegatingSecurityContextRunnable::new;
    }

    @Override
    public void configure(ResourceServerSecurityConfigurer resources) {
        // Because this is a @Configuration class, the call to the @Bean method goes through the
        // proxy. It therefore returns the same TokenStore bean instead of building a second one.
        resources.tokenStore(resourceTokenStore())
                .authenticationEntryPoint(new CustomCommenceAuthExceptionEntryPoint(objectMapper));
    }

    @Override
    public void configure(HttpSecurity http) throws Exception {
        // With CSRF disabled, requests such as POST are judged only by the matchers below.
        ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry registry = http.csrf().disable().authorizeRequests();
        // The handler methods are read from the MVC mapping bean, so that bean must already exist
        // when security is configured.
        RequestMappingHandlerMapping mapping = applicationContext.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class);
        for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : mapping.getHandlerMethods().entrySet()) {
            HandlerMethod handler = entry.getValue();
            // A handler is opened when Inner is on its method or on its controller class.
            // findAnnotation also finds it on superclasses, on interfaces and as a
            // meta-annotation.
            if (AnnotationUtils.findAnnotation(handler.getMethod(), Inner.class) == null
                    && AnnotationUtils.findAnnotation(handler.getBeanType(), Inner.class) == null) {
                continue;
            }
            for (String pattern : entry.getKey().getPatternValues()) {
                String antPattern = pattern.replaceAll("\\{[^}]*}", "*");
                // A mapping with no HTTP method condition accepts every method, so the pattern is
                // opened for all methods. Otherwise only the listed methods are opened.
                if (entry.getKey().getMethodsCondition().getMethods().isEmpty()) {
                    registry.antMatchers(antPattern).permitAll();
                }
                for (RequestMethod method : entry.getKey().getMethodsCondition().getMethods()) {
                    registry.antMatchers(HttpMethod.valueOf(method.name()), antPattern).permitAll();
                }
            }
        }
        // This must come last. Matchers are checked in order, and Spring Security rejects any
        // matcher added after anyRequest().
        registry.anyRequest().authenticated();
    }
}
