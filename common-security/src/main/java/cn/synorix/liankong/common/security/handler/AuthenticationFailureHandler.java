/*
 * An optional hook that AuthenticationEventListener looks up. It receives the exception that
 * failed the login, the attempted authentication, and the live request and response.
 */
package cn.synorix.liankong.common.security.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Called after a user's login failed.
 */
public interface AuthenticationFailureHandler {

    void handle(AuthenticationException authenticationException, Authentication authentication, HttpServletRequest request, HttpServletResponse response);
}
