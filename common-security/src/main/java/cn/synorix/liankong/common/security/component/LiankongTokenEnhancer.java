/*
 * Adds profile fields of the user a token was issued to into the token's additional information
 * map, which is sent along with the token. It only works on tokens whose authentication holds a
 * LiankongUser principal. Any other token comes back as the same object, with nothing changed.
 */
package cn.synorix.liankong.common.security.component;

import cn.synorix.liankong.common.security.service.LiankongUser;

import java.util.HashMap;
import java.util.Map;

import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;

/**
 * Adds the user's id, name, phone number and face to a token issued for a user; client tokens
 * stay as they are.
 */
public class LiankongTokenEnhancer implements TokenEnhancer {

    @Override
    public OAuth2AccessToken enhance(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {
        // A client-credentials token has no user authentication, and other principals lack these
        // fields, so both pass through unchanged.
        if (authentication.getUserAuthentication() == null
                || !(authentication.getUserAuthentication().getPrincipal() instanceof LiankongUser)) {
            return accessToken;
        }
        LiankongUser user = (LiankongUser) authentication.getUserAuthentication().getPrincipal();
        // The existing entries are copied first so that entries added earlier survive. A key
        // written below replaces any same-named entry already present.
        Map<String, Object> info = new HashMap<>(accessToken.getAdditionalInformation());
        info.put("user_id", user.getId());
        info.put("username", user.getUsername());
        info.put("phone_number", user.getPhoneNumber());
        info.put("face_url", user.getFaceUrl());
        ((DefaultOAuth2AccessToken) accessToken).setAdditionalInformation(info);
        return accessToken;
    }
}
