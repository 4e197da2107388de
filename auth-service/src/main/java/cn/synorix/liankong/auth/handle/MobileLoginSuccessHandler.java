/*
 * Runs after the mobile filter's provider has accepted a user and turns that login into an OAuth
 * access token. It reads the client id from the Basic Authorization header and loads that client's
 * details. It then builds a token request from the client's registered scopes and the fixed grant
 * type, and asks the token services to create a token for that request paired with the user's
 * authentication. The token is written as UTF-8 JSON inside the ok envelope. The client was
 * already checked by the filter before authentication, so this handler does no secret check of its
 * own.
 */
package cn.synorix.liankong.auth.handle;

import cn.synorix.liankong.auth.service.LiankongClientDetailsServicesImpl;
import cn.synorix.liankong.common.security.util.WebUtils;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.TokenRequest;
import org.springframework.security.oauth2.provider.token.AuthorizationServerTokenServices;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * Issues a token for the mobile-authenticated user to the client of the request's Basic header
 * (checked by the mobile filter) and writes it in the Response envelope, as /oauth/token does.
 */
public class MobileLoginSuccessHandler implements AuthenticationSuccessHandler {
    /**
     * Stored as the grant type of the token request, so the OAuth2 request behind tokens from this
     * path names the mobile grant rather than the password one.
     */
    private static final String GRANT_TYPE = "mobile";

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private LiankongClientDetailsServicesImpl clientDetailsService;

    @Lazy
    @Autowired
    private AuthorizationServerTokenServices tokenServices;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
        // An empty Optional, from a missing or unparsable header, becomes a null client id here.
        String clientId = WebUtils.extractClientId(request.getHeader(HttpHeaders.AUTHORIZATION)).orElse(null);
        ClientDetails clientDetails = clientDetailsService.loadClientByClientId(clientId);
        // The request parameters are empty and the scope is the client's full registered set, so
        // the token gets every scope the client has.
        TokenRequest tokenRequest = new TokenRequest(Collections.emptyMap(), clientId, clientDetails.getScope(), GRANT_TYPE);
        OAuth2Request oAuth2Request = tokenRequest.createOAuth2Request(clientDetails);
        // Pairs the client-side request with the user authentication from the provider; the
        // principal the tests read back from the token store comes from this authentication.
        OAuth2AccessToken accessToken = tokenServices.createAccessToken(new OAuth2Authentication(oAuth2Request, authentication));
        response.setCharacterEncoding("UTF-8");
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        // The ok envelope puts the token under data with code 0; the tests read $.code and
        // $.data.access_token from it.
        response.getWriter().write(objectMapper.writeValueAsString(ResponseBuilder.ok(accessToken).build()));
    }
}
