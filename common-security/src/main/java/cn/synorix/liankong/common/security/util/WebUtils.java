package cn.synorix.liankong.common.security.util;

import java.lang.reflect.Proxy;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.www.BasicAuthenticationConverter;

public class WebUtils {
    private static final BasicAuthenticationConverter BASIC_CONVERTER = new BasicAuthenticationConverter();

    /**
     * The client id of a Basic authorization header (base64 of clientId:secret), read by Spring's
     * BasicAuthenticationConverter from a request that holds only this header; empty for any other
     * header.
     */
    public static Optional<String> extractClientId(String header) {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(WebUtils.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> "getHeader".equals(method.getName()) ? header : null);
        try {
            UsernamePasswordAuthenticationToken basic = BASIC_CONVERTER.convert(request);
            return basic == null ? Optional.empty() : Optional.of(basic.getName());
        } catch (AuthenticationException e) {
            return Optional.empty();
        }
    }
}
