/*
 * Configures the OAuth2 authorization server: client lookup, token endpoint security, and how
 * tokens are issued, enriched, stored and turned into error replies. All collaborators arrive
 * through the Lombok constructor. The authentication manager, token enhancer and Redis token store
 * are beans declared in WebSecurityConfigurer, and Spring calls the three configure overloads
 * while building the server.
 */
package cn.synorix.liankong.auth.config;

import cn.synorix.liankong.auth.service.LiankongClientDetailsServicesImpl;
import cn.synorix.liankong.auth.service.LiankongWebResponseExceptionTranslator;
import cn.synorix.liankong.common.security.component.CustomCommenceAuthExceptionEntryPoint;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;
import org.springframework.security.oauth2.provider.token.TokenStore;

@Configuration
@AllArgsConstructor
@EnableAuthorizationServer
public class AuthorizationServerConfig extends AuthorizationServerConfigurerAdapter {

	private final LiankongClientDetailsServicesImpl liankongClientDetailsServices;

	private final UserDetailsService liankongUserDetailsService;

	private final AuthenticationManager authenticationManagerBean;

	private final TokenEnhancer liankongTokenEnhancer;

	/**
	 * Token store bean with the auth-token: key prefix; tokens issued here are the ones the logout
	 * success handler later reads and removes.
	 */
	private final TokenStore redisTokenStore;

	private final ObjectMapper objectMapper;

	/**
	 * 配置令牌端点的安全约束
	 * @param security
	 */
	@Override
	public void configure(AuthorizationServerSecurityConfigurer security) {
		// Authentication failures on the token endpoints are written by the custom entry point
		// using this ObjectMapper, and /oauth/check_token is open only to authenticated callers.
		security.authenticationEntryPoint(new CustomCommenceAuthExceptionEntryPoint(objectMapper))
				.checkTokenAccess("isAuthenticated()");
	}

	/**
	 * 配置客户端详情
	 * @param clients
	 */
	@Override
	public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
		clients.withClientDetails(liankongClientDetailsServices);
	}


	/**
	 * 配置令牌访问端点
	 * @param endpoints
	 */
	@Override
	public void configure(AuthorizationServerEndpointsConfigurer endpoints) {
		// 支持GET,POST请求
		endpoints.allowedTokenEndpointRequestMethods(HttpMethod.GET, HttpMethod.POST);
		// The user details service backs refresh-token grants and the authentication manager backs
		// the password grant. The enhancer adds extra fields to each issued token, and OAuth
		// exceptions are rewritten by the project translator before being returned.
		endpoints.userDetailsService(liankongUserDetailsService)
				// 拓展信息
				.tokenEnhancer(liankongTokenEnhancer)
				.authenticationManager(authenticationManagerBean)
				.tokenStore(redisTokenStore)
				// 异常信息
				.exceptionTranslator(new LiankongWebResponseExceptionTranslator());
	}

}
