package cn.synorix.liankong.sns;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * Scanning the wider cn.synorix.liankong package picks up beans such as MPUserService that sit
 * outside this package.
 */
@SpringBootApplication
@ComponentScan(value = { "cn.synorix.liankong" })
public class SNSApplication {
	public static void main(String[] args) {
		SpringApplication.run(SNSApplication.class);
	}
}
