/*
 * Resolves the principal of a MobileAuthenticationToken to a user through
 * LiankongUserDetailsService. A Map principal goes to the form-based lookup, and any other
 * principal is cast to String and used as a social code. Lookup failures become Spring Security
 * exceptions so that the filter's failure handler can report them. Thread errors become internal
 * errors, Feign errors become bad credentials, and a null user becomes not-found. A found user
 * must still pass the account status checks before the authenticated result is built.
 */
package cn.synorix.liankong.auth.mobile;

import cn.synorix.liankong.common.security.service.LiankongUserDetailsService;

import feign.FeignException;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Finds the user of a mobile login through the user service. The result is a plain
 * UsernamePasswordAuthenticationToken because it is stored in the token store, which the resource
 * servers read without this module's classes.
 */
public class MobileAuthenticationProvider implements AuthenticationProvider {
    private final LiankongUserDetailsService userDetailsService;
    private final AccountStatusUserDetailsChecker detailsChecker = new AccountStatusUserDetailsChecker();
    /**
     * Spring Security's bundled message source; the bad-credentials key resolves to "Bad
     * credentials" by default, which is the message the mobile test expects.
     */
    private final MessageSourceAccessor messages = SpringSecurityMessageSource.getAccessor();

    public MobileAuthenticationProvider(LiankongUserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Authentication authenticate(Authentication authentication) {
        Object principal = authentication.getPrincipal();
        UserDetails user;
        try {
            // A Map principal means the filter found no mobile parameter; otherwise the principal
            // is the social code string, such as sms@ followed by a phone number.
            user = principal instanceof Map ? userDetailsService.loadUserBySocial((Map<String, Object>) principal)
                    : userDetailsService.loadUserBySocial((String) principal);
        } catch (ExecutionException | InterruptedException e) {
            // An ExecutionException or InterruptedException from the lookup is a server-side
            // problem rather than a credential one, so it becomes an internal authentication
            // error.
            throw new InternalAuthenticationServiceException(e.getMessage(), e);
        } catch (FeignException e) {
            // the user service refused the login type or the social code: a failed login, as with a wrong password
            throw new BadCredentialsException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"), e);
        }
        // A lookup that finds nothing yields null rather than throwing, so this check turns it
        // into a not-found failure.
        if (user == null) {
            throw new UsernameNotFoundException("用户不存在");
        }
        // Throws LockedException, DisabledException or an expiry exception when the matching
        // UserDetails flag is false, so a found user can still be refused here.
        detailsChecker.check(user);
        // The three-argument constructor marks the result as authenticated; no credentials are
        // kept in it.
        UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
        result.setDetails(authentication.getDetails());
        return result;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Only MobileAuthenticationToken and its subclasses are accepted, so the manager built
        // around this provider authenticates nothing else.
        return MobileAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
