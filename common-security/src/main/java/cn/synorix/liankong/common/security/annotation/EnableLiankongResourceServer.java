package cn.synorix.liankong.common.security.annotation;

import cn.synorix.liankong.common.security.config.LiankongResourceServerConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Makes the program a resource server on the token store that auth writes.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(LiankongResourceServerConfig.class)
public @interface EnableLiankongResourceServer {
}
