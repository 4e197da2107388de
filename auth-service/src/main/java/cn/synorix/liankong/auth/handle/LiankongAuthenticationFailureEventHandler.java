/*
 * Records each failed login to the remote log service. It builds a log entry from the request and
 * username, marks it as an error, and attaches the exception message and the client id read from
 * the Authorization header. It then saves the entry and writes an info log line.
 */
package cn.synorix.liankong.auth.handle;

import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.auth.util.SysLogUtils;
import cn.synorix.liankong.common.security.handler.AuthenticationFailureHandler;
import cn.synorix.liankong.common.security.util.WebUtils;
import cn.synorix.liankong.user.model.SysLogModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class LiankongAuthenticationFailureEventHandler implements AuthenticationFailureHandler {
    private static final Logger log = LoggerFactory.getLogger(LiankongAuthenticationFailureEventHandler.class);

    /**
     * Log type that marks a failure entry; the success handler leaves the type as SysLogUtils sets
     * it.
     */
    private static final String TYPE_ERROR = "1";
    /**
     * 用于保存登录失败日志
     */
    private final RemoteLogService remoteLogService;

    @Override
    public void handle(AuthenticationException authenticationException, Authentication authentication, HttpServletRequest request, HttpServletResponse response) {
        String username = authentication.getName();
        SysLogModel logVo = SysLogUtils.getSysLog(request, username);
        logVo.setTitle(username + "用户登录");
        logVo.setType(TYPE_ERROR);
        logVo.setParams(username);
        // 获取异常信息
        logVo.setException(authenticationException.getLocalizedMessage());

        // 从请求头中获取客户端ID
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        // When no client id can be extracted from the header, N/A is stored instead.
        logVo.setServiceId(WebUtils.extractClientId(header).orElse("N/A"));
        // This method has no @Async, so the save runs on the calling thread.
        remoteLogService.saveLog(logVo);
        log.info("用户：{} 登录失败，异常：{}", username, authenticationException.getLocalizedMessage());


    }
}
