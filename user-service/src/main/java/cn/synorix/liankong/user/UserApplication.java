/*
 * Boots the user service as a Spring Boot app. It scans MyBatis mappers under the db package,
 * registers with service discovery, builds Feign clients for the SNS and user API packages, turns
 * on caching and pre/post method security, and runs as a resource server.
 */
package cn.synorix.liankong.user;

import cn.synorix.liankong.common.security.annotation.EnableLiankongResourceServer;


import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * 用户服务
 */
@SpringBootApplication
@MapperScan("cn.synorix.liankong.db")
@EnableDiscoveryClient
@EnableFeignClients(basePackages = {"cn.synorix.liankong.sns.api", "cn.synorix.liankong.api.user"})
@EnableCaching
@EnableLiankongResourceServer
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class UserApplication {

    // Starts the Spring context; the class annotations decide which mappers, clients and security
    // rules get wired.
    public static void main(String[] args) {
        SpringApplication.run(UserApplication.class, args);
    }

    /**
     * Stores bare BCrypt hashes: auth adds the {bcrypt} prefix itself when it reads a user.
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }
}
