/*
 * Builds Spring Security user details from user data fetched from the remote user-management
 * service, either by login name or by a social or mini-program login code. Only username lookups
 * go through the "user_details" cache, keyed by username. TokenUserServiceImpl evicts that same
 * entry on logout. Every route ends in getUserDetails, which turns the user's roles and
 * permissions into authorities. It also builds a prefixed password string that names the hashing
 * scheme to check against.
 */
package cn.synorix.liankong.auth.service;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.synorix.liankong.api.user.RemoteUpmsService;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.service.LiankongUserDetailsService;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.web.message.Response;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import lombok.AllArgsConstructor;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class LiankongUserDetailsServiceimpl implements LiankongUserDetailsService {
    private final RemoteUpmsService remoteUpmsService;

    private final CacheManager cacheManager;


    /**
     * Type tags passed to getUserDetails; only SOCIAL_TYPE changes its behaviour, by allowing the
     * blank-password fill-in.
     */
    private static final String USERNAME_TYPE = "username";
    private static final String SOCIAL_TYPE = "mobile";
    /**
     * Put in place of a blank stored password for social logins, so the password built later is
     * never left empty.
     */
    private static final String DEFAULT_PASSWORD = "123456";

    // 使用 bcrypt 加密的密码版本
    private static final Integer currentVersion = 1;

    /**
     * Unlike the username path, missing user data returns null here instead of throwing
     * UsernameNotFoundException.
     */
    @Override
    public UserDetails loadUserBySocial(String code) {
        Response<UserInfo> userInfoByUserSocialCode = remoteUpmsService.getUserInfoByUserSocialCode(code);
        UserInfo userInfo = userInfoByUserSocialCode.getData();
        if (userInfo == null) {
            return null;
        }
        return getUserDetails(userInfo, SOCIAL_TYPE);
    }



    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // On a cache hit the stored object is returned as a LiankongUser without calling the
        // remote service.
        Cache cache = cacheManager.getCache("user_details");
        if (cache != null && cache.get(username) != null) {
            return (LiankongUser) Objects.requireNonNull(cache.get(username)).get();
        }

        // On a miss the user is fetched remotely; getUserDetails throws for missing data, so
        // unknown names reach no put below.
        Response<UserInfo> userInfoByUserName = remoteUpmsService.getUserInfoByUserName(username);
        UserDetails userDetails = getUserDetails(userInfoByUserName.getData(), USERNAME_TYPE);
        // The put below needs the cache to exist.
        assert cache != null;
        cache.put(username, userDetails);
        return userDetails;
    }



    /**
     * Shared by all three load methods; throws UsernameNotFoundException when the service returned
     * no user.
     */
    private UserDetails getUserDetails(UserInfo userInfo, String type) {
        if (userInfo == null) {
            throw new UsernameNotFoundException("用户不存在");
        }
        Set<String> dbAuthsSet = new HashSet<>();
        // Authorities are added only when the user has roles, and the set drops duplicates. For
        // roles [3], role names ["admin"] and permissions ["sys:user:add"], the result is
        // ROLE_ID_3, admin and sys:user:add.
        if (ArrayUtil.isNotEmpty(userInfo.getRoles())) {
            // 获取角色id
            Arrays.stream(userInfo.getRoles()).forEach(roleId -> dbAuthsSet.add("ROLE_ID_" + roleId));
            // 获取角色
            Arrays.stream(userInfo.getRoleNames()).forEach(roleCode -> dbAuthsSet.add(roleCode));
            // 获取资源
            dbAuthsSet.addAll(Arrays.asList(userInfo.getPermissions()));

        }
        Collection<? extends GrantedAuthority> authorities
                = AuthorityUtils.createAuthorityList(dbAuthsSet.toArray(new String[0]));

        UserModel userModel = userInfo.getUser();
        if (StrUtil.isBlank(userModel.getLoginPassword()) && type.equals(SOCIAL_TYPE)) {
            // 微信、手机避免Null验证，手动置了一个初始密码
            userModel.setLoginPassword(DEFAULT_PASSWORD);
        }
        String password = "";


        // Version 1 means the stored password is already bcrypt, giving "{bcrypt}<hash>". A null
        // or other version gives "{custom}<salt>&<password>", e.g. salt "ab" and password "x9"
        // give "{custom}ab&x9". The {id} prefix is the form Spring Security's
        // DelegatingPasswordEncoder uses to choose an encoder.
        Integer version = userModel.getVersion();
        if (version == null || !version.equals(currentVersion)) {
            password = "{custom}" + userModel.getSalt()+"&"+ userModel.getLoginPassword();
        } else {
            password = "{bcrypt}" + userModel.getLoginPassword();

        }

        // True when the stored locked flag is 0; it is passed as the fourth boolean, after three
        // fixed true values.
        boolean isLocked = userModel.getLocked() == 0;
        // 构造security用户
        return new LiankongUser(userModel.getId(), userModel.getFaceUrl(), userModel.getPhoneNumber(), userModel.getLoginName(),
                password, true, true, true, isLocked, authorities);

    }

    /**
     * Same flow as the code-string variant, but sends the whole parameter map to the mini-program
     * fast-login lookup; missing data again returns null.
     */
    @Override
    public UserDetails loadUserBySocial(Map<String, Object> code) throws UsernameNotFoundException, ExecutionException, InterruptedException {

            Response<UserInfo> userInfoByUserSocialCode = remoteUpmsService.userMiniFastLoginInfo(code);
            UserInfo userInfo = userInfoByUserSocialCode.getData();
            if (userInfo == null) {
                return null;
            }
            return getUserDetails(userInfo, SOCIAL_TYPE);

    }




}
