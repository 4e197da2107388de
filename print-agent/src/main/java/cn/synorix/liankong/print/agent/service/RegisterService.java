/*
 * Announces this agent to the print server. It builds a RegisterInfo from the configured IP, port
 * and name, with the fixed description "Agent", and serializes it with Jackson. It then posts the
 * JSON through RestOperateProxy to the server's register path. The server host and port come from
 * AppConfig.
 */
package cn.synorix.liankong.print.agent.service;

import cn.synorix.liankong.print.agent.config.AppConfig;
import cn.synorix.liankong.print.agent.constant.AgentConstant;
import cn.synorix.liankong.print.agent.exception.PrintException;
import cn.synorix.liankong.print.agent.utils.RestOperateProxy;
import cn.synorix.liankong.print.model.register.RegisterInfo;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class RegisterService {
    private static final Logger log = LoggerFactory.getLogger(RegisterService.class);

    @Autowired
    private AppConfig appConfig;

    @Autowired
    private RestOperateProxy restOperateProxy;

    public void toRegister() {
        try {
            RegisterInfo model = RegisterInfo.builder().ip(appConfig.getIp())
                    .port(appConfig.getPort())
                    .name(appConfig.getName())
                    .description("Agent").build();
            String url = "http://" + appConfig.getPrintServerIp() + ":" + appConfig.getPrintServerPort() + AgentConstant.SERVER_REGISTER_URI;
            ObjectMapper mapper = new ObjectMapper();
            String postData = mapper.writeValueAsString(model);
            ResponseEntity<String> responseEntity = restOperateProxy.exchange(url, HttpMethod.POST, null, postData, String.class);
            // Only an exception reaches TaskSchedule. A non-2xx status is logged here, and the run
            // still counts as finished.
            if (responseEntity.getStatusCode().is2xxSuccessful()) {
                log.info("register server success");
            } else {
                log.error("register server fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping in the unchecked PrintException keeps the message but leaves errCode at 0.
            throw new PrintException(e.getMessage());
        }
    }
}
