package cn.synorix.liankong.auth.mobile;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * A mobile/social login request: the social code ("sms@13800000000") or the mini-program form.
 */
public class MobileAuthenticationToken extends AbstractAuthenticationToken {
    private final Object principal;

    public MobileAuthenticationToken(Object principal) {
        super(null);
        this.principal = principal;
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }
}
