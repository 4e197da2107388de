/*
 * Runtime-visible class annotation naming the key under which Client looks up its server settings;
 * without an explicit key it asks for "master".
 */
package cn.synorix.sms.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置的短信客户端
 */
@Target({ElementType.TYPE})//注解可以加载类上面
@Retention(RetentionPolicy.RUNTIME)//注解周期为运行时、表示虚拟机在运行期仍然保留
@Documented//生成JavaDocs时保留
public @interface SMSClient {

    String configKey() default "master";
}
