package cn.synorix.liankong.db.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @Description DB的配置
 */
@Configuration
public class MyBatisConfiguration {

    /**
     * Registered as a bean so MyBatis-Plus applies paging to queries that receive a page argument.
     */
    @Bean
    public PaginationInterceptor paginationInterceptor() {
        return new PaginationInterceptor();
    }

}
