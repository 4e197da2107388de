/*
 * Builds log records from servlet request data. The two-argument form copies the remote address,
 * User-Agent, URI and method from a given request, and stamps the username and the current time.
 * The no-argument form finds the current request through RequestContextHolder and the user through
 * the security context, then delegates to the first.
 */
package cn.synorix.liankong.auth.util;

import cn.synorix.liankong.user.model.SysLogModel;

import java.time.LocalDateTime;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * A normal (type "0") log entry of the request, made by the user; callers add title and the rest.
 */
public class SysLogUtils {
    /**
     * The same "0" that SysLogAspect uses for a call that returned normally.
     */
    private static final String TYPE_NORMAL = "0";

    public static SysLogModel getSysLog(HttpServletRequest request, String username) {
        return SysLogModel.builder()
                .type(TYPE_NORMAL)
                .remoteAddr(request.getRemoteAddr())
                .userAgent(request.getHeader(HttpHeaders.USER_AGENT))
                .requestUri(request.getRequestURI())
                .method(request.getMethod())
                .createBy(username)
                .createTime(LocalDateTime.now())
                .build();
    }

    /**
     * The same for the current request and its authenticated user.
     */
    public static SysLogModel getSysLog() {
        // Only set on a thread bound to a web request; elsewhere the attributes are null, and
        // requireNonNull below throws NullPointerException.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // An empty security context gives a null creator instead of a failure.
        return getSysLog(Objects.requireNonNull(attributes).getRequest(), authentication == null ? null : authentication.getName());
    }
}
