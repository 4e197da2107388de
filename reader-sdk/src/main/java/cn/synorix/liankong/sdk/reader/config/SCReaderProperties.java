/*
 * Binds properties under the reader prefix, such as reader.contextPath or reader.scfcp.apiAddress,
 * into one bean. The controllers build their URL base from the same reader.contextPath
 * placeholder, and the auto-configuration reads it for static files.
 */
package cn.synorix.liankong.sdk.reader.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties("reader")
public class SCReaderProperties {

    /**
     * Stays false when reader.enableDebug is absent.
     */
    private boolean enableDebug = false;

    /**
     * 安全秘钥
     */
    private String secureCode;

    /**
     * 链接地址
     */
    private String host;

    /**
     * 上下文跟路径
     */
    private String contextPath = "/yhreader";

    /**
     * FCP
     */
    private SCFcpProperties scfcp;

    public boolean isEnableDebug() {
        return enableDebug;
    }

    public void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    public String getSecureCode() {
        return secureCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public SCFcpProperties getScfcp() {
        return scfcp;
    }

    public void setScfcp(SCFcpProperties scfcp) {
        this.scfcp = scfcp;
    }
}
