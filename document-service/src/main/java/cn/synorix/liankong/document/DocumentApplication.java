/*
 * Installs the product license and then starts the document service as a Spring Boot resource
 * server that also calls Feign clients. main runs installLicense before SpringApplication.run, so
 * the license is processed before any bean is created. The class also defines the "uploadKeys"
 * Redis-backed cache bean with a ten-minute time to live.
 */
package cn.synorix.liankong.document;

import cn.synorix.liankong.cache.config.RedisCacheAutoConfiguration;
import cn.synorix.liankong.common.security.annotation.EnableLiankongResourceServer;
import cn.synorix.liankong.license.LicenseVerify;
import cn.synorix.liankong.license.LicenseVerifyParam;

import java.io.File;
import java.time.Duration;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.system.ApplicationHome;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * document启动类
 * <pre>
 * 1.document是一个资源服务器
 * </pre>
 *
 */

@SpringBootApplication
@MapperScan("cn.synorix.liankong.db")
@EnableDiscoveryClient
@EnableLiankongResourceServer
@EnableFeignClients(basePackages = {
        "cn.synorix.liankong.api.user", "cn.synorix.sms.api","cn.synorix.liankong.api.reader.client"
})
@ComponentScan(basePackages = {
        "cn.synorix.liankong.cache.config",
        "cn.synorix.liankong.document"
})
public class DocumentApplication {
    private static final Logger log = LoggerFactory.getLogger(DocumentApplication.class);

    public static void main(String[] args) {
        // The license must be installed first, because this call happens before the Spring context
        // exists and can use no beans.
        installLicense();
        SpringApplication.run(DocumentApplication.class, args);
    }
    // Exposes the cache under the bean name "uploadKeys", so it must be injected by that name.
    @Bean("uploadKeys")
    public Cache uploadKeyCache(@Autowired CacheManager cacheManager) {
        // This name is both the cache name looked up in the CacheManager and the name used in the
        // log line.
        String uploadKeyCacheName = "uploadKeys";
        Cache uploadKeysCache = cacheManager.getCache(uploadKeyCacheName);
        // Entries written to this cache expire ten minutes after they are stored.
        RedisCacheAutoConfiguration.setTtl(uploadKeysCache, Duration.ofMinutes(10));
        log.info("初始化【{}】缓存完成。",uploadKeyCacheName);
        return uploadKeysCache;
    }

    /**
     * 安装产品证书
     */
    public static void installLicense(){
        System.out.println("========== 正在安装产品证书 ==========");
        ApplicationHome applicationHome = new ApplicationHome(DocumentApplication.class);
        // getSource is the running jar or classes directory, and two getParentFile calls climb two
        // levels. For example, /opt/app/lib/document.jar gives a rootPath of /opt/app.
        String rootPath = applicationHome.getSource().getParentFile().getParentFile().toString();
        System.out.println(rootPath);
        LicenseVerifyParam param = new LicenseVerifyParam();
        param.setSubject("license_liankong");
        param.setPublicAlias("publicCert");
        param.setStorePass("<STORE_PASS>");
        // The license file and the public keystore are both expected directly inside rootPath, for
        // example /opt/app/lk_license.lic and /opt/app/publicCerts.keystore.
        param.setLicensePath(rootPath+File.separator+"lk_license.lic");
        param.setPublicKeysStorePath(rootPath+File.separator+"publicCerts.keystore");
        LicenseVerify licenseVerify = new LicenseVerify();
        licenseVerify.install(param);
        System.out.println("========== 产品证书安装结束 ==========");
    }
}
