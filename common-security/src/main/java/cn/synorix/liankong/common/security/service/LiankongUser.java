package cn.synorix.liankong.common.security.service;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * The logged-in user as auth stores it in the token store, with the id, face and phone number
 * that the services read.
 */
public class LiankongUser extends User {
    private final Long id;
    private final String faceUrl;
    private final String phoneNumber;

    public LiankongUser(Long id, String faceUrl, String phoneNumber, String username, String password, boolean enabled,
                        boolean accountNonExpired, boolean credentialsNonExpired, boolean accountNonLocked,
                        Collection<? extends GrantedAuthority> authorities) {
        super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
        this.id = id;
        this.faceUrl = faceUrl;
        this.phoneNumber = phoneNumber;
    }

    public Long getId() {
        return id;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
