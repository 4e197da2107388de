/*
 * Starts the print server as a Spring Boot application that joins service discovery, enables Feign
 * clients, scans the mapper package for MyBatis mappers and turns on the Liankong resource-server
 * setup.
 */
package cn.synorix.liankong.print.server;

import cn.synorix.liankong.common.security.annotation.EnableLiankongResourceServer;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

@SpringBootApplication
@MapperScan("cn.synorix.liankong.print.server.mapper")
@EnableDiscoveryClient
@EnableFeignClients
@EnableLiankongResourceServer
public class PrintServerApplication {
    public static void main(String[] args) {
        SpringApplication.run(PrintServerApplication.class, args);
    }
}
