/*
 * Sets up the web security chain for the auth service and declares the beans the OAuth2 server and
 * logout flow depend on: the authentication manager, Redis token store, password encoder, token
 * enhancer and mobile login pieces. configure(HttpSecurity) opens the token, actuator, mobile and
 * test paths, requires authentication elsewhere, routes /logout/user through the project logout
 * handler and success handler, and applies the mobile login configurer. The TokenStore bean shares
 * Redis-backed token storage with AuthorizationServerConfig and LiankongUserLogoutSuccessHandler.
 */
package cn.synorix.liankong.auth.config;

import cn.synorix.liankong.auth.handle.LiankongLogoutHandler;
import cn.synorix.liankong.auth.handle.LiankongUserLogoutSuccessHandler;
import cn.synorix.liankong.auth.handle.MobileLoginSuccessHandler;
import cn.synorix.liankong.auth.mobile.MobileSecurityConfigurer;
import cn.synorix.liankong.common.security.component.LiankongTokenEnhancer;
import cn.synorix.liankong.common.security.util.CustomPasswordEncoderFactories;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.redis.RedisTokenStore;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@Primary
@Order(2)
@Configuration
public class WebSecurityConfigurer extends WebSecurityConfigurerAdapter {

	@Autowired
	public RedisConnectionFactory redisConnectionFactory;

	@Autowired
	public LiankongUserLogoutSuccessHandler liankongUserLogoutSuccessHandler;
	@Autowired
	public LiankongLogoutHandler liankongLogoutHandler;

	@Bean
	@Override
	@SneakyThrows
	public AuthenticationManager authenticationManagerBean() {
		// Exposes the adapter-built manager as a bean so the authorization server can use it for
		// the password grant; @SneakyThrows lets the checked exception pass without a throws
		// clause.
		return super.authenticationManagerBean();
	}

	@Override
	@SneakyThrows
	protected void configure(HttpSecurity http) {

		http.formLogin().disable();
		// Rules match in order, so the listed paths are public before anyRequest requires a login.
		// The logout matcher names no HTTP method, so any method on /logout/user triggers it, and
		// clearAuthentication(false) leaves the Authentication in place while the handlers run.
		http.authorizeRequests().antMatchers("/token/**", 
				"/actuator/**", 
				"/mobile/**").permitAll()
		.antMatchers("/test/**").permitAll()
		.anyRequest().authenticated()
		.and()
		.logout()
		.clearAuthentication(false)
		.logoutRequestMatcher(new AntPathRequestMatcher("/logout/user"))
		.addLogoutHandler(liankongLogoutHandler)
		.logoutSuccessHandler(liankongUserLogoutSuccessHandler)
		.and()
		.csrf()
		.disable()
		.apply(mobileSecurityConfigurer());
	}
	
	@Override
	public void configure(WebSecurity web) {
		web.ignoring().antMatchers("/css/**");
	}
	
	/**
	 * 手机登录成功处理器
	 * @return
	 */
	@Bean
    public AuthenticationSuccessHandler mobileLoginSuccessHandler() {
        return new MobileLoginSuccessHandler();
    }

	/**
	 * 手机登录安全配置器
	 * @return
	 */
	@Bean
	public MobileSecurityConfigurer mobileSecurityConfigurer() {
		return new MobileSecurityConfigurer();
	}

	@Bean
	public TokenStore redisTokenStore() {
		RedisTokenStore redisTokenStore = new RedisTokenStore(redisConnectionFactory);
		// Every Redis key written by this store starts with auth-token:.
		redisTokenStore.setPrefix("auth-token:");
		return redisTokenStore;
	}

	/**
	 * 采用bcrypt对密码进行编码
	 */
	@Bean
	public PasswordEncoder passwordEncoder() {
		DelegatingPasswordEncoder delegatingPasswordEncoder = (DelegatingPasswordEncoder) CustomPasswordEncoderFactories
				.createDelegatingPasswordEncoder();
		// Stored hashes without an {id} prefix are checked with BCrypt instead of failing to
		// match.
		delegatingPasswordEncoder.setDefaultPasswordEncoderForMatches(new BCryptPasswordEncoder());
		return delegatingPasswordEncoder;
	}

	/**
	 * token增强
	 * @return TokenEnhancer
	 */
	@Bean
	public TokenEnhancer liankongTokenEnhancer() {
		return new LiankongTokenEnhancer();
	}
}
