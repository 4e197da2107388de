/*
 * Boots the auth service as a discovery-registered Spring Boot application with Feign clients
 * scanned under cn.synorix.liankong, after first installing a product license read from files
 * beside the deployment. main calls installLicense before SpringApplication.run, so the license
 * step completes before any bean is created.
 */
package cn.synorix.liankong.auth;

import cn.synorix.liankong.license.LicenseVerify;
import cn.synorix.liankong.license.LicenseVerifyParam;

import java.io.File;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.system.ApplicationHome;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

@SpringBootApplication
@EnableFeignClients(basePackages = {"cn.synorix.liankong"})
@EnableDiscoveryClient
public class AuthApplication {
    public static void main(String[] args) {
        //先安装证书
        installLicense();
        SpringApplication.run(AuthApplication.class, args);
    }

    /**
     * 安装系统证书
     */
    public static void installLicense() {
        System.out.println("========== 正在安装产品证书 ==========");
        ApplicationHome ah = new ApplicationHome(AuthApplication.class);
        // getSource is the jar or classes directory the class was loaded from, and going up two
        // parents gives the folder where the license and keystore are looked up; for example,
        // /app/lib/auth.jar gives /app.
        String rootPath = ah.getSource().getParentFile().getParentFile().toString();
        System.out.println(rootPath);
        //请核对此处的证书文件名是否与您在文件夹中的保持一致
        /**
         * param为证书参数模型用于存放证书相关信息，用于license的安装
         * subject 主题，即证书名称
         * publicAlias 公钥别称
         * licensePath 证书文件路径
         * publicKeysStorePath 公钥库文件路径
         */
        LicenseVerifyParam param = new LicenseVerifyParam();
        param.setSubject("license_liankong");
        param.setPublicAlias("publicCert");
        param.setStorePass("<store-password>");
        // Both files must sit directly in rootPath under exactly these names.
        param.setLicensePath(rootPath + File.separator +"lk_license.lic");
        param.setPublicKeysStorePath(rootPath + File.separator +"publicCerts.keystore");
        /**
         * 该构造函数用于构造一个执行对象
         */
        LicenseVerify licenseVerify = new LicenseVerify();
        //安装
        licenseVerify.install(param);
        System.out.println("========== 产品证书安装结束 ==========");
    }

}
