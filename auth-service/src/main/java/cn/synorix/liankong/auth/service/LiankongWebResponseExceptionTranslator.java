/*
 * Rebuilds token-endpoint error responses on top of the framework's default translation. The
 * default translator decides the status, the headers and the OAuth2 error code. The body is then
 * recreated with a possibly replaced message and an extra code field taken from the project's code
 * table.
 */
package cn.synorix.liankong.auth.service;

import cn.synorix.liankong.web.message.CommonCodeMsg;
import cn.synorix.liankong.web.message.ICodeMsg;

import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;
import org.springframework.security.oauth2.provider.error.DefaultWebResponseExceptionTranslator;
import org.springframework.security.oauth2.provider.error.WebResponseExceptionTranslator;

/**
 * Token endpoint errors keep the framework's status and error code; a rejected grant (wrong
 * username or password) says so in the project's words, and "code" carries the project's code.
 */
public class LiankongWebResponseExceptionTranslator implements WebResponseExceptionTranslator<OAuth2Exception> {

    private final WebResponseExceptionTranslator<OAuth2Exception> defaultTranslator = new DefaultWebResponseExceptionTranslator();

    @Override
    public ResponseEntity<OAuth2Exception> translate(Exception e) throws Exception {
        ResponseEntity<OAuth2Exception> translated = defaultTranslator.translate(e);
        OAuth2Exception exception = translated.getBody();
        // Only invalid_grant maps to login_parameter_error; e.g. a wrong password gives
        // invalid_grant, that entry's message and, in the tests, code "1002".
        ICodeMsg codeMsg = exception instanceof InvalidGrantException ? CommonCodeMsg.login_parameter_error : CommonCodeMsg.error;
        // Every other error keeps the framework's own message, while its code field comes from
        // CommonCodeMsg.error.
        String message = codeMsg == CommonCodeMsg.error ? exception.getMessage() : codeMsg.getMessage();
        OAuth2Exception body = OAuth2Exception.create(exception.getOAuth2ErrorCode(), message);
        // The code is stored as a string, so the JSON shows it quoted, as the test's "1002" check
        // expects.
        body.addAdditionalInformation("code", String.valueOf(codeMsg.getCode()));
        // The status and headers, including any WWW-Authenticate header, are carried over from the
        // default translation unchanged.
        return new ResponseEntity<>(body, translated.getHeaders(), translated.getStatusCode());
    }
}
