/*
 * Registers a plain RestTemplate bean named simpleRestTemplate, so injection points select it by
 * that qualifier.
 */
package cn.synorix.liankong.print.server.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {
    @Bean("simpleRestTemplate")
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
