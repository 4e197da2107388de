package cn.synorix.liankong.policy;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;

/**
 * Mapper interfaces are scanned from cn.synorix.liankong.db, and caching must stay enabled for the
 * cache beans in CacheConfig to be used.
 */
@SpringBootApplication
@MapperScan("cn.synorix.liankong.db")
@EnableDiscoveryClient
@EnableCaching
public class PolicyApplication {

    public static void main(String[] args) {
        SpringApplication.run(PolicyApplication.class, args);
    }
}
