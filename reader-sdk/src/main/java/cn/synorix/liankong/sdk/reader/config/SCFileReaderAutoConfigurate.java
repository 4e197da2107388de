/*
 * Wires the reader into a Spring MVC application. It scans the reader SDK packages plus
 * com.yh.scofd, publishes the injected ReaderControlAdapter as the FileAccessInterface bean, and
 * maps the configured context path to bundled static files. Both injected fields must resolve as
 * beans, since both methods use them.
 */
package cn.synorix.liankong.sdk.reader.config;

import cn.synorix.liankong.sdk.reader.ReaderControlAdapter;

import com.yh.scofd.service.FileAccessInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ComponentScan({"com.yh.scofd", "cn.synorix.liankong.sdk.reader"})
public class SCFileReaderAutoConfigurate implements WebMvcConfigurer {
    private final static Logger log = LoggerFactory.getLogger(SCFileReaderAutoConfigurate.class);

    @Autowired
    private ReaderControlAdapter readerControlAdapter;
    @Autowired
    private SCReaderProperties scReaderProperties;

    // The bean name fileAccessInterface lets code that depends on FileAccessInterface receive the
    // adapter the controllers also inject.
    @Bean("fileAccessInterface")
    public FileAccessInterface fileAccessInterface() {
        return readerControlAdapter;
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        Assert.notNull(scReaderProperties, "无法找到阅读器配置信息，请按照文档进行设置。");
        String contextPath = scReaderProperties.getContextPath();
        log.info("阅读服务访问路径为：{}/index.html",contextPath );
        // With the default context path /yhreader, a request for /yhreader/index.html is served
        // from classpath:yhreader/index.html.
        registry.addResourceHandler(contextPath + "/**").addResourceLocations("classpath:yhreader/");
    }
}
