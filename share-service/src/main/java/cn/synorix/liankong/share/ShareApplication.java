/*
 * Starts the share service: main installs the product license from files near the deployment
 * before calling SpringApplication.run. The context is then built with MyBatis mappers from the db
 * package, service discovery, Feign clients for the listed client packages, resource-server
 * security and async execution. Because the license step runs first, it finishes before any bean
 * exists.
 */
package cn.synorix.liankong.share;

import cn.synorix.liankong.common.security.annotation.EnableLiankongResourceServer;
import cn.synorix.liankong.license.LicenseVerify;
import cn.synorix.liankong.license.LicenseVerifyParam;

import java.io.File;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.system.ApplicationHome;
import org.springframework.boot.task.TaskExecutorBuilder;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@SpringBootApplication
@MapperScan("cn.synorix.liankong.db")
@EnableDiscoveryClient
@EnableFeignClients(basePackages = {"cn.synorix.liankong.policy.client",
        "cn.synorix.sms.api",
        "cn.synorix.liankong.api.user",
        "cn.synorix.liankong.api.document.client",
        "cn.synorix.liankong.api.reader.client",
        "cn.synorix.liankong.msg.client"})
@EnableLiankongResourceServer
@EnableAsync
public class ShareApplication {
    public static void main(String[] args) {
        // Runs before the Spring context is created, so any exception thrown by install stops
        // startup before run is reached.
        installLicense();
        SpringApplication.run(ShareApplication.class, args);
    }

    /**
     * The STOMP broker's executors keep Spring Boot from making its own, so {@code @Async} work
     * (the share mail) runs here, with common-security's task decorator: as the user who started it.
     */
    @Bean
    public ThreadPoolTaskExecutor taskExecutor(TaskExecutorBuilder builder) {
        // The builder is the one Spring Boot auto-configures, so pool sizes and queue capacity
        // come from the spring.task.execution properties.
        return builder.build();
    }

    /**
     * 安装产品证书
     **/
    public static void installLicense() {
        System.out.println("========== 正在安装产品证书 ==========");
        ApplicationHome ah = new ApplicationHome(ShareApplication.class);
        // getSource is the jar or classes directory, and two getParentFile calls climb two levels:
        // /opt/app/lib/share.jar gives /opt/app. Fewer levels above the source make this throw
        // NullPointerException.
        String rootPath = ah.getSource().getParentFile().getParentFile().toString();
        System.out.println(rootPath);
        LicenseVerifyParam param = new LicenseVerifyParam();
        param.setSubject("license_liankong");
        param.setPublicAlias("publicCert");
        param.setStorePass("<STORE_PASSWORD>");
        // The license file and the keystore on the next line are both looked up directly in
        // rootPath, not in a subfolder.
        param.setLicensePath(rootPath + File.separator + "lk_license.lic");
        param.setPublicKeysStorePath(rootPath + File.separator + "publicCerts.keystore");
        LicenseVerify licenseVerify = new LicenseVerify();
        licenseVerify.install(param);
        System.out.println("========== 产品证书安装结束 ==========");
    }
}
