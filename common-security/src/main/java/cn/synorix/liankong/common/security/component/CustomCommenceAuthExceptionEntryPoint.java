/*
 * Builds the resource server's reply when a request has no token or a token the store does not
 * know. The status, encoding and content type are set before anything is written, because once the
 * writer has been used they no longer take effect.
 */
package cn.synorix.liankong.common.security.component;

import cn.synorix.liankong.web.message.ResponseBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * Answers a request that is not authenticated with 401 and an error Response as JSON.
 */
public class CustomCommenceAuthExceptionEntryPoint implements AuthenticationEntryPoint {
    private final ObjectMapper objectMapper;

    public CustomCommenceAuthExceptionEntryPoint(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException {
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.setCharacterEncoding("UTF-8");
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        // The exception's message becomes the error text of the Response built by ResponseBuilder,
        // and that Response is serialized by the shared ObjectMapper.
        response.getWriter().write(objectMapper.writeValueAsString(ResponseBuilder.error(authException.getMessage()).build()));
    }
}
