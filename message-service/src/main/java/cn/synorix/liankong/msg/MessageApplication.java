package cn.synorix.liankong.msg;

import cn.synorix.liankong.common.security.annotation.EnableLiankongResourceServer;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Mappers are scanned only from cn.synorix.liankong.db and Feign clients only from
 * cn.synorix.liankong.api.user, so a client placed in another package is not registered.
 */
@SpringBootApplication
@EnableAsync
@MapperScan("cn.synorix.liankong.db")
@EnableDiscoveryClient
@EnableFeignClients(basePackages = {"cn.synorix.liankong.api.user"})
@EnableLiankongResourceServer
public class MessageApplication {

    public static void main(String[] args) {
        SpringApplication.run(MessageApplication.class, args);
    }
}
