package cn.synorix.liankong.db.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @Description DB的配置
 * Auto-configured for every program that has MyBatis-Plus; one that defines its own
 * paginationInterceptor keeps it.
 */
@Configuration
@ConditionalOnClass(name = "com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor")
public class MyBatisConfiguration {

    /**
     * Registered as a bean so MyBatis-Plus applies paging to queries that receive a page argument.
     */
    @Bean
    @ConditionalOnMissingBean(name = "paginationInterceptor")
    public PaginationInterceptor paginationInterceptor() {
        return new PaginationInterceptor();
    }

}
