/*
 * Builds and installs the mobile login filter when the HTTP security chain is configured. The
 * filter gets the client store and password encoder for its client check, and a dedicated
 * ProviderManager that holds only MobileAuthenticationProvider. It also gets the token-issuing
 * success handler and a JSON failure handler, and is then placed after the username/password
 * filter. Every collaborator comes from field injection, and configure reads them all, so they
 * must already be injected when configure runs.
 */
package cn.synorix.liankong.auth.mobile;

import cn.synorix.liankong.auth.service.LiankongClientDetailsServicesImpl;
import cn.synorix.liankong.common.security.component.CustomCommenceAuthExceptionEntryPoint;
import cn.synorix.liankong.common.security.service.LiankongUserDetailsService;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.SecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Mobile/social login on /mobile/**: the filter's own authentication manager publishes the same
 * success and failure events as password logins; the filter answers with the token from
 * mobileLoginSuccessHandler or a JSON error.
 */
public class MobileSecurityConfigurer extends SecurityConfigurerAdapter<DefaultSecurityFilterChain, HttpSecurity> {

    @Autowired
    private AuthenticationSuccessHandler mobileLoginSuccessHandler;

    @Autowired
    private LiankongUserDetailsService userDetailsService;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private AuthenticationEventPublisher authenticationEventPublisher;

    @Autowired
    private LiankongClientDetailsServicesImpl clientDetailsService;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Override
    public void configure(HttpSecurity http) {
        MobileAuthenticationFilter filter = new MobileAuthenticationFilter(clientDetailsService, passwordEncoder);
        // A separate manager with no parent, so a mobile token that this provider rejects is not
        // passed on to any other provider.
        ProviderManager authenticationManager = new ProviderManager(new MobileAuthenticationProvider(userDetailsService));
        // Without this call a new ProviderManager uses a no-op publisher, and mobile logins would
        // raise no authentication success or failure events.
        authenticationManager.setAuthenticationEventPublisher(authenticationEventPublisher);
        filter.setAuthenticationManager(authenticationManager);
        filter.setAuthenticationSuccessHandler(mobileLoginSuccessHandler);
        // The entry point's commence has the same parameters as a failure handler, so a method
        // reference adapts it; failed mobile logins get its JSON body, with status 401 and code 1
        // in the tests.
        filter.setAuthenticationFailureHandler(new CustomCommenceAuthExceptionEntryPoint(objectMapper)::commence);
        // Placed immediately after UsernamePasswordAuthenticationFilter in this chain.
        http.addFilterAfter(filter, UsernamePasswordAuthenticationFilter.class);
    }
}
