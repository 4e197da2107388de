/*
 * Servlet filter for POST requests under /mobile/. It first verifies the OAuth client in the Basic
 * header against the stored client secret. It then turns either the single mobile parameter or the
 * whole parameter map into a MobileAuthenticationToken and passes it to the authentication manager
 * that MobileSecurityConfigurer sets. A failed client check is thrown as a
 * BadCredentialsException. The base filter therefore routes it to the failure handler, the same as
 * a failed user login.
 */
package cn.synorix.liankong.auth.mobile;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.ClientRegistrationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.authentication.www.BasicAuthenticationConverter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * POST /mobile/**: parameter "mobile" holds the social code (e.g. sms@13800000000); without it the
 * request's parameters are the mini-program fast login form. The OAuth client of the Basic header
 * is checked first, as on /oauth/token, so a bad client never reaches the user lookup.
 */
public class MobileAuthenticationFilter extends AbstractAuthenticationProcessingFilter {
    private static final String MOBILE_PARAMETER = "mobile";

    /**
     * Parses a Basic header into a token whose name is the client id and whose credentials are the
     * secret; it returns null when there is no Basic header.
     */
    private final BasicAuthenticationConverter basicConverter = new BasicAuthenticationConverter();
    private final ClientDetailsService clientDetailsService;
    private final PasswordEncoder passwordEncoder;

    public MobileAuthenticationFilter(ClientDetailsService clientDetailsService, PasswordEncoder passwordEncoder) {
        // Only POST requests whose path starts with /mobile/ trigger authentication; all other
        // requests pass down the chain untouched.
        super(new AntPathRequestMatcher("/mobile/**", "POST"));
        this.clientDetailsService = clientDetailsService;
        this.passwordEncoder = passwordEncoder;
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
        checkClient(request);
        String mobile = request.getParameter(MOBILE_PARAMETER);
        Object principal = mobile;
        // A present but empty mobile parameter is still taken as a social code; only an absent one
        // switches to the form.
        if (mobile == null) {
            Map<String, Object> form = new HashMap<>();
            // Only the first value of a repeated parameter is kept, e.g. a=1&a=2 puts a=1 into the
            // form.
            request.getParameterMap().forEach((key, values) -> form.put(key, values[0]));
            principal = form;
        }
        MobileAuthenticationToken token = new MobileAuthenticationToken(principal);
        // Copies the request details, such as the remote address, onto the token; the provider
        // later copies them onto its authenticated result.
        token.setDetails(authenticationDetailsSource.buildDetails(request));
        return getAuthenticationManager().authenticate(token);
    }

    private void checkClient(HttpServletRequest request) {
        try {
            // Null when no Basic header is present; a malformed header throws instead, and the
            // catch below turns that into the same rejection.
            UsernamePasswordAuthenticationToken basic = basicConverter.convert(request);
            // The stored client secret is an encoded value, so the raw secret from the header is
            // compared through passwordEncoder.matches rather than equals.
            if (basic != null && passwordEncoder.matches((String) basic.getCredentials(),
                    clientDetailsService.loadClientByClientId(basic.getName()).getClientSecret())) {
                return;
            }
        } catch (AuthenticationException | ClientRegistrationException e) {
            // a malformed header or an unknown client: rejected below
        }
        // Reached for a missing header, a malformed header, an unknown client and a wrong secret
        // alike, so the response does not say which check failed.
        throw new BadCredentialsException("客户端认证失败");
    }
}
