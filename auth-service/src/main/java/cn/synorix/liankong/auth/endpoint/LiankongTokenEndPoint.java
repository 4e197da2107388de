/*
 * Serves POST /oauth/token by delegating to Spring's TokenEndpoint and wrapping the issued access
 * token in the project's Response envelope. Any exception thrown by a handler here is passed back
 * to TokenEndpoint.handleException, so errors keep the standard OAuth2 error body rather than the
 * envelope.
 */
package cn.synorix.liankong.auth.endpoint;

import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import java.security.Principal;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;
import org.springframework.security.oauth2.provider.endpoint.TokenEndpoint;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
public class LiankongTokenEndPoint {

    private static final Logger log = LoggerFactory.getLogger(LiankongTokenEndPoint.class);

    private final TokenEndpoint tokenEndpoint;

    /**
     * Oauth2登录认证
     * @param principal
     * @param parameters
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/oauth/token")
    public Response getToken(Principal principal, @RequestParam Map<String, String> parameters) throws Exception {
        // postAccessToken authenticates the client principal, picks the grant from the request
        // parameters and issues the token. Only the body of its ResponseEntity is kept, so its
        // headers and status are dropped.
        OAuth2AccessToken accessToken = tokenEndpoint.postAccessToken(principal, parameters).getBody();
        return ResponseBuilder.ok(accessToken).build();
    }

    /**
     * 自定义Oauth异常
     * @param e
     * @return
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<OAuth2Exception> handleException(Exception e) throws Exception {
        return tokenEndpoint.handleException(e);
    }
   
    @GetMapping(value = "/test/client")
    public Response testClient() throws Exception {
    	String accessToken = "accessToken";
    	 return ResponseBuilder.ok(accessToken).build();
    }

}
