/*
 * Records each successful login to the remote log service, using the username as title and params
 * and the client id taken from the Authorization header.
 */
package cn.synorix.liankong.auth.handle;

import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.auth.util.SysLogUtils;
import cn.synorix.liankong.common.security.handler.AuthenticationSuccessHandler;
import cn.synorix.liankong.common.security.util.WebUtils;
import cn.synorix.liankong.user.model.SysLogModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * 登录成功事件处理
 */
@Component
@AllArgsConstructor
public class LiankongUserAuthenticationSuccessEventHandler implements AuthenticationSuccessHandler {
    private static final Logger log = LoggerFactory.getLogger(LiankongUserAuthenticationSuccessEventHandler.class);

    private final RemoteLogService logService;

    @Async
    @Override
    public void handle(Authentication authentication, HttpServletRequest request, HttpServletResponse response) {
        // 获取登录的用户名
        String username = authentication.getName();
        SysLogModel logVo = SysLogUtils.getSysLog(request, username);
        logVo.setTitle(username + "用户登录");
        logVo.setParams(username);

        // 从请求头中获取客户端ID
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        // Falls back to N/A when no client id can be read from the header.
        logVo.setServiceId(WebUtils.extractClientId(header).orElse("N/A"));
        logService.saveLog(logVo);
        log.info("用户：{} 登录成功", username);
    }
}
