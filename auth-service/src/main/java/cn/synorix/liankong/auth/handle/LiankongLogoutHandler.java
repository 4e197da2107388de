/*
 * Logout handler registered for /logout/user in WebSecurityConfigurer.
 */
package cn.synorix.liankong.auth.handle;

import cn.synorix.liankong.api.user.RemoteLogService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.stereotype.Component;

@Component
public class LiankongLogoutHandler implements LogoutHandler {
	
	private static final Logger log = LoggerFactory.getLogger(LiankongLogoutHandler.class);
	
	@Autowired
	private RemoteLogService remoteLogService;
	
	/**
	 * Does nothing; token removal, cache eviction and logout logging all happen in
	 * LiankongUserLogoutSuccessHandler, which runs after the logout handlers.
	 */
	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
	}
	 
}
