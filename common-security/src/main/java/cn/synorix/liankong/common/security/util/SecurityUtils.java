package cn.synorix.liankong.common.security.util;

import cn.synorix.liankong.common.security.service.LiankongUser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityUtils {
    private static final String ROLE_ID_PREFIX = "ROLE_ID_";

    /**
     * The user of the current request's token, or null when the request has none.
     */
    public static LiankongUser getUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || !(authentication.getPrincipal() instanceof LiankongUser)) {
            return null;
        }
        return (LiankongUser) authentication.getPrincipal();
    }

    /**
     * The role names and permissions of the current user (role-id entries left out); empty without
     * a user.
     */
    public static List<String> getRoleNames() {
        LiankongUser user = getUser();
        if (user == null) {
            return new ArrayList<>();
        }
        return user.getAuthorities().stream().map(GrantedAuthority::getAuthority)
                .filter(authority -> !authority.startsWith(ROLE_ID_PREFIX)).collect(Collectors.toList());
    }
}
