/*
 * Stores an access token in the same Redis store and under the same prefix the resource server
 * reads. This lets a test call protected endpoints with a real Bearer header. The token belongs to
 * client "test" with scope "server" and carries an authenticated user; that user's authorities are
 * also the request's authorities. A random UUID value makes each call issue a distinct token, and
 * no expiry is set on it.
 */
package cn.synorix.liankong.common.security;

import cn.synorix.liankong.common.security.config.LiankongResourceServerConfig;
import cn.synorix.liankong.common.security.service.LiankongUser;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.store.redis.RedisTokenStore;

/**
 * For tests: writes a token for a user into the Redis token store the way auth does, and gives
 * back its value for an "Authorization: Bearer" header.
 */
public class TestTokens {

    public static String issue(RedisConnectionFactory connectionFactory, Long userId, String username, String... authorities) {
        RedisTokenStore tokenStore = new RedisTokenStore(connectionFactory);
        tokenStore.setPrefix(LiankongResourceServerConfig.TOKEN_PREFIX);
        List<GrantedAuthority> grantedAuthorities = AuthorityUtils.createAuthorityList(authorities);
        // The phone number is derived from the id: userId 42 gives "138000042". The face URL is
        // null and the password is empty.
        LiankongUser user = new LiankongUser(userId, null, "1380000" + userId, username, "", true, true, true, true, grantedAuthorities);
        OAuth2Request request = new OAuth2Request(Collections.emptyMap(), "test", grantedAuthorities, true,
                Collections.singleton("server"), null, null, null, null);
        // The user authentication makes this a user token, so the request's principal is this
        // LiankongUser and SecurityUtils.getUser() finds it.
        OAuth2Authentication authentication = new OAuth2Authentication(request,
                new UsernamePasswordAuthenticationToken(user, null, grantedAuthorities));
        DefaultOAuth2AccessToken token = new DefaultOAuth2AccessToken(UUID.randomUUID().toString());
        // The token and its authentication are written under keys that start with TOKEN_PREFIX.
        tokenStore.storeAccessToken(token, authentication);
        return token.getValue();
    }
}
