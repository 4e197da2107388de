/*
 * Reports this agent's presence to the print server. It builds a BeatInfo from the agent's
 * configured IP, port and name, and serializes it to JSON. It then posts the JSON through
 * RestOperateProxy to the server's heartbeat path. The host and port also come from AppConfig.
 */
package cn.synorix.liankong.print.agent.service;

import cn.synorix.liankong.print.agent.config.AppConfig;
import cn.synorix.liankong.print.agent.constant.AgentConstant;
import cn.synorix.liankong.print.agent.exception.PrintException;
import cn.synorix.liankong.print.agent.utils.RestOperateProxy;
import cn.synorix.liankong.print.model.beat.BeatInfo;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class HeartbeatService {
    private static final Logger log = LoggerFactory.getLogger(HeartbeatService.class);

    @Autowired
    private AppConfig appConfig;

    @Autowired
    private RestOperateProxy restOperateProxy;

    public void sendHeartBeat() {
        try {
            log.info("send a heart beat" + System.currentTimeMillis());
            BeatInfo beatInfo = BeatInfo.builder().ip(appConfig.getIp())
                    .port(appConfig.getPort())
                    .serviceName(appConfig.getName()).build();
            String url = "http://" + appConfig.getPrintServerIp() + ":" + appConfig.getPrintServerPort() + AgentConstant.SERVER_HEART_BEAT_URI;
            ObjectMapper objectMapper = new ObjectMapper();
            String postData = objectMapper.writeValueAsString(beatInfo);
            ResponseEntity<String> responseEntity = restOperateProxy.exchange(url, HttpMethod.POST, null, postData, String.class);
            // A non-2xx reply is only logged and does not throw, so the caller still logs a
            // successful heartbeat.
            if (responseEntity.getStatusCode().is2xxSuccessful()) {
                log.info("send heart beat successful");
            } else {
                log.error("send heart beat fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is rethrown as the agent's unchecked PrintException with only the
            // original message, and errCode stays 0.
            throw new PrintException(e.getMessage());
        }
    }

}
