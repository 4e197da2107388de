/*
 * Replaces Spring MVC's default request-mapping handler mapping with one that skips any handler
 * method carrying the Ignore annotation. Spring Boot obtains the mapping from this
 * WebMvcRegistrations bean, and the inner subclass then filters each method while controllers are
 * scanned.
 */
package cn.synorix.liankong.config;

import cn.synorix.liankong.web.annotation.Ignore;

import java.lang.reflect.Method;

import org.springframework.boot.autoconfigure.web.servlet.WebMvcRegistrations;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 注册自定义的 RequestMappingHandlerMapping，跳过标注了 {@link Ignore} 的方法，使其不生成请求映射。
 */

@Configuration
public class WebMvcRegistrationAdpater implements WebMvcRegistrations {

    @Override
    public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
        // The inner class is non-static, so each instance keeps a reference to this configuration
        // object.
        return new IgnoreRequestMappingHandlerMapping();
    }

    public class IgnoreRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

        @Override
        protected RequestMappingInfo  getMappingForMethod(Method method, Class<?> handlerType) {
            // A null result tells the superclass to register no mapping, so no request reaches the
            // method; other methods get normal @RequestMapping processing.
            return AnnotatedElementUtils.hasAnnotation(method, Ignore.class) ? null : super.getMappingForMethod(method, handlerType);
        }
    }
}
