/*
 * Receives Spring Security's authentication success and failure events and passes each one to a
 * handler bean, together with the current servlet request and response. Events raised outside a
 * servlet request are dropped, because there is no request to pass on. Events whose authenticated
 * name equals the client id in the request's Basic header are dropped as well. On success,
 * OAuth2Authentication events are also skipped.
 */
package cn.synorix.liankong.common.security.handler;

import cn.synorix.liankong.common.security.util.WebUtils;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.event.AbstractAuthenticationFailureEvent;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Hands login successes and failures of users to the program's handlers, when it has them.
 * Authentications of the OAuth client itself (its Basic header) and of a token on a request are
 * not logins and are left out.
 */
public class AuthenticationEventListener {
    private final ObjectProvider<AuthenticationSuccessHandler> successHandler;
    private final ObjectProvider<AuthenticationFailureHandler> failureHandler;

    public AuthenticationEventListener(ObjectProvider<AuthenticationSuccessHandler> successHandler,
                                       ObjectProvider<AuthenticationFailureHandler> failureHandler) {
        this.successHandler = successHandler;
        this.failureHandler = failureHandler;
    }

    @EventListener
    public void onSuccess(AuthenticationSuccessEvent event) {
        Authentication authentication = event.getAuthentication();
        // RequestContextHolder is bound to the thread that handles the request, so on any other
        // thread this yields null.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes == null || authentication instanceof OAuth2Authentication || isClient(authentication, attributes.getRequest())) {
            return;
        }
        // With no AuthenticationSuccessHandler bean, ifAvailable does nothing.
        successHandler.ifAvailable(handler -> handler.handle(authentication, attributes.getRequest(), attributes.getResponse()));
    }

    @EventListener
    public void onFailure(AbstractAuthenticationFailureEvent event) {
        Authentication authentication = event.getAuthentication();
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Only the client's own authentication is filtered out here. Unlike onSuccess,
        // OAuth2Authentication is not excluded.
        if (attributes == null || isClient(authentication, attributes.getRequest())) {
            return;
        }
        HttpServletResponse response = attributes.getResponse();
        failureHandler.ifAvailable(handler -> handler.handle(event.getException(), authentication, attributes.getRequest(), response));
    }

    /**
     * For example, the header "Basic " + base64("app:secret") gives client id app. An
     * authentication named app is then the client, while a user alice logging in on the same
     * request is not. Without a Basic header the id is null and nothing counts as the client.
     */
    private boolean isClient(Authentication authentication, HttpServletRequest request) {
        String clientId = WebUtils.extractClientId(request.getHeader(HttpHeaders.AUTHORIZATION)).orElse(null);
        return clientId != null && Objects.equals(clientId, authentication.getName());
    }
}
