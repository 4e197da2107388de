/*
 * Boots the print agent as a Spring Boot application that registers with discovery and enables the
 * project's resource-server annotation, so its scheduled tasks and REST endpoints start.
 */
package cn.synorix.liankong.print.agent;

import cn.synorix.liankong.common.security.annotation.EnableLiankongResourceServer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;

@SpringBootApplication
@EnableDiscoveryClient
@EnableLiankongResourceServer
public class PrintAgentApplication {
    public static void main(String[] args) {
        SpringApplication.run(PrintAgentApplication.class, args);
    }
}
