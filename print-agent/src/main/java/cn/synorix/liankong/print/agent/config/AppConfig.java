package cn.synorix.liankong.print.agent.config;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * The agent's own address (sent to the print server on register and heartbeat) and the print
 * server's address.
 */
@Data
@Configuration
public class AppConfig {
    @Value("${agent.ip:127.0.0.1}")
    private String ip;

    @Value("${server.port}")
    private int port;

    @Value("${spring.application.name}")
    private String name;

    @Value("${print-server.ip:127.0.0.1}")
    private String printServerIp;

    @Value("${print-server.port:8109}")
    private int printServerPort;
}
