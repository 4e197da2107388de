/*
 * An optional hook that AuthenticationEventListener looks up. It receives the successful user
 * authentication together with the login's request and response.
 */
package cn.synorix.liankong.common.security.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

/**
 * Called after a user logged in.
 */
public interface AuthenticationSuccessHandler {

    void handle(Authentication authentication, HttpServletRequest request, HttpServletResponse response);
}
