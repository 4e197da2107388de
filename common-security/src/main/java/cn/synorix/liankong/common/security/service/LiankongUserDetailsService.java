package cn.synorix.liankong.common.security.service;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public interface LiankongUserDetailsService extends UserDetailsService {

    /**
     * The user of a social login string such as sms@13800000000, or null when there is none.
     */
    UserDetails loadUserBySocial(String code) throws UsernameNotFoundException;

    /**
     * The user of a mini-program fast login (code and encrypted phone data), or null.
     */
    UserDetails loadUserBySocial(Map<String, Object> code) throws UsernameNotFoundException, ExecutionException, InterruptedException;
}
