/*
 * Boots the file reading service as a Spring Boot application that registers with service
 * discovery, builds Feign clients for the document and user API packages, and turns on the SDK
 * file reader.
 */
package cn.synorix.liankong.reader;

import cn.synorix.liankong.sdk.reader.config.EnableSCFileReader;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * 文件阅读服务
 */
@SpringBootApplication
@EnableDiscoveryClient
@EnableFeignClients(basePackages = {"cn.synorix.liankong.api.document.client","cn.synorix.liankong.api.user"})
@EnableSCFileReader
public class ReaderApplication {
    
	public static void main(String[] args) {
		SpringApplication.run(ReaderApplication.class, args);
	}

}
