package cn.synorix.liankong.auth.mobile;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.ClientRegistrationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * POST /mobile/**: parameter "mobile" holds the social code (e.g. sms@13800000000); without it the
 * request's parameters are the mini-program fast login form. The OAuth client of the Basic header
 * is checked first, as on /oauth/token, so a bad client never reaches the user lookup.
 */
public class MobileAuthenticationFilter extends AbstractAuthenticationProcessingFilter {
    private static final String MOBILE_PARAMETER = "mobile";
    private static final String BASIC = "Basic ";

    private final ClientDetailsService clientDetailsService;
    private final PasswordEncoder passwordEncoder;

    public MobileAuthenticationFilter(ClientDetailsService clientDetailsService, PasswordEncoder passwordEncoder) {
        super(new AntPathRequestMatcher("/mobile/**", "POST"));
        this.clientDetailsService = clientDetailsService;
        this.passwordEncoder = passwordEncoder;
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
        checkClient(request.getHeader(HttpHeaders.AUTHORIZATION));
        String mobile = request.getParameter(MOBILE_PARAMETER);
        Object principal = mobile;
        if (mobile == null) {
            Map<String, Object> form = new HashMap<>();
            request.getParameterMap().forEach((key, values) -> form.put(key, values[0]));
            principal = form;
        }
        MobileAuthenticationToken token = new MobileAuthenticationToken(principal);
        token.setDetails(authenticationDetailsSource.buildDetails(request));
        return getAuthenticationManager().authenticate(token);
    }

    private void checkClient(String header) {
        if (header != null && header.startsWith(BASIC)) {
            try {
                String decoded = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
                int colon = decoded.indexOf(':');
                ClientDetails client = clientDetailsService.loadClientByClientId(decoded.substring(0, Math.max(colon, 0)));
                if (colon > 0 && passwordEncoder.matches(decoded.substring(colon + 1), client.getClientSecret())) {
                    return;
                }
            } catch (IllegalArgumentException | ClientRegistrationException e) {
                // not Base64, or an unknown client: rejected below
            }
        }
        throw new BadCredentialsException("客户端认证失败");
    }
}
