/*
 * Declares two beans for every service that uses this library: the listener that routes login
 * events to optional handlers, and the aspect that records operation logs. Both receive
 * ObjectProviders instead of the beans themselves. Creating them therefore does not fail when no
 * handler or RemoteLogService bean is defined.
 */
package cn.synorix.liankong.common.security.config;

import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.common.log.aspect.SysLogAspect;
import cn.synorix.liankong.common.security.handler.AuthenticationEventListener;
import cn.synorix.liankong.common.security.handler.AuthenticationFailureHandler;
import cn.synorix.liankong.common.security.handler.AuthenticationSuccessHandler;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * What every program on this library gets: the login event listener and the operation log aspect.
 */
@Configuration
public class LiankongSecurityAutoConfiguration {

    @Bean
    public AuthenticationEventListener authenticationEventListener(ObjectProvider<AuthenticationSuccessHandler> successHandler,
                                                                   ObjectProvider<AuthenticationFailureHandler> failureHandler) {
        return new AuthenticationEventListener(successHandler, failureHandler);
    }

    @Bean
    public SysLogAspect sysLogAspect(ObjectProvider<RemoteLogService> remoteLogService,
                                     @Value("${spring.application.name:}") String serviceId) {
        return new SysLogAspect(remoteLogService, serviceId);
    }
}
