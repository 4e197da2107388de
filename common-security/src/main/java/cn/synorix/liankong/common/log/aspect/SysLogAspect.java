/*
 * Around advice for methods annotated with @SysLog. Before the call it builds a log record holding
 * the annotation's title, this service's id, the current time and the current user's name. Request
 * data is added when a web request is bound to the thread. It then runs the method and sends the
 * record through RemoteLogService whether the method returns or throws. An exception marks the
 * record as type "1" with its message and is rethrown unchanged.
 */
package cn.synorix.liankong.common.log.aspect;

import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.common.log.annotation.SysLog;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.user.model.SysLogModel;

import java.time.LocalDateTime;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.http.HttpHeaders;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Saves every call of a {@link SysLog} method through the user service's /log/save: type "0" when
 * it returned, "1" with the exception when it threw.
 */
@Aspect
public class SysLogAspect {
    private static final String TYPE_NORMAL = "0";
    private static final String TYPE_EXCEPTION = "1";

    /**
     * ObjectProvider defers the lookup of the Feign client; getObject below resolves it each time
     * a record is saved.
     */
    private final ObjectProvider<RemoteLogService> remoteLogService;
    private final String serviceId;

    public SysLogAspect(ObjectProvider<RemoteLogService> remoteLogService, String serviceId) {
        this.remoteLogService = remoteLogService;
        this.serviceId = serviceId;
    }

    /**
     * Binds the method's SysLog annotation to the parameter of the same name, so its value() can
     * serve as the title.
     */
    @Around("@annotation(sysLog)")
    public Object around(ProceedingJoinPoint point, SysLog sysLog) throws Throwable {
        SysLogModel logModel = SysLogModel.builder().title(sysLog.value()).type(TYPE_NORMAL)
                .serviceId(serviceId).createTime(LocalDateTime.now()).build();
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Outside a web request, such as in a scheduled task, the request fields of the record
        // stay null.
        if (attributes != null) {
            HttpServletRequest request = attributes.getRequest();
            logModel.setRemoteAddr(request.getRemoteAddr());
            logModel.setUserAgent(request.getHeader(HttpHeaders.USER_AGENT));
            logModel.setRequestUri(request.getRequestURI());
            logModel.setMethod(request.getMethod());
            // Only the query string is recorded, so parameters sent in a POST form body are not
            // logged.
            logModel.setParams(request.getQueryString());
        }
        // The user is read before the call, so a method that logs a user in or out is recorded
        // with the user as they were on entry.
        LiankongUser user = SecurityUtils.getUser();
        logModel.setCreateBy(user == null ? null : user.getUsername());
        try {
            return point.proceed();
        } catch (Throwable e) {
            logModel.setType(TYPE_EXCEPTION);
            logModel.setException(e.getMessage());
            // The original exception is rethrown after it is recorded, so callers see the same
            // failure as without the aspect.
            throw e;
        } finally {
            // Runs after both success and failure; under Java's finally rules, an exception thrown
            // by saveLog here replaces the method's result or its exception.
            remoteLogService.getObject().saveLog(logModel);
        }
    }
}
