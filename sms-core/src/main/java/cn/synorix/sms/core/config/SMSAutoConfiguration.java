/*
 * Spring configuration that component-scans cn.synorix.sms.support, registering the client beans
 * declared there.
 */
package cn.synorix.sms.core.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("cn.synorix.sms.support")
public class SMSAutoConfiguration {

}
