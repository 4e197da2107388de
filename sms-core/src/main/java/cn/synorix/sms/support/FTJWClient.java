/*
 * SMS client bean for the server configured under key ftjw, sending the message text as form-style
 * parameters. init fixes the parameter order and credentials; createSendData fills phone and
 * message, runs the map through URLUtils.encoder and joins it as key=value pairs with '&'.
 */
package cn.synorix.sms.support;

import cn.synorix.liankong.utils.MD5Utils;
import cn.synorix.liankong.utils.URLUtils;
import cn.synorix.sms.core.Client;
import cn.synorix.sms.core.annotation.SMSClient;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("ftjwSMS")
@SMSClient(configKey = "ftjw")
public class FTJWClient extends Client {

    private static final Logger log = LoggerFactory.getLogger(FTJWClient.class);

    private HashMap<String, String> sendParamsTemplate = null;

    private String signName = null;

    @Override
    public void init() {
        Map<String, String> ftjwConfig = this.getSmsServer().getParams();
        // A LinkedHashMap, so cloning and joining keep the order act, unitid, username, passwd,
        // phone, msg, sendtime.
        sendParamsTemplate = new LinkedHashMap<String, String>();

        signName = ftjwConfig.get("SignName");

        sendParamsTemplate.put("act", ftjwConfig.get("Action"));
        sendParamsTemplate.put("unitid", ftjwConfig.get("Unitid"));
        sendParamsTemplate.put("username", ftjwConfig.get("Username"));

        // The password is stored as the lower-cased output of MD5Utils.toMD5, not as configured.
        sendParamsTemplate.put("passwd", MD5Utils.toMD5(ftjwConfig.get("Passwd")).toLowerCase());
        sendParamsTemplate.put("phone", "");
        sendParamsTemplate.put("msg", "");
        sendParamsTemplate.put("sendtime", "");
    }

    @Override
    public String createSendData(String tels, String template, Map<String, String> params) {

        Map<String, String> sendDataMap = (Map<String, String>) sendParamsTemplate.clone();

        sendDataMap.put("phone", tels);
        // The signature name is appended to the message text; sendtime stays empty.
        sendDataMap.put("msg", template + signName);

        sendDataMap = URLUtils.encoder(sendDataMap);

        StringBuffer sendDataStringBuffer = new StringBuffer();

        for (String key : sendDataMap.keySet()) {
            sendDataStringBuffer.append("&").append(key).append("=").append(sendDataMap.get(key));
        }

        // Removes the '&' put before the first pair.
        return sendDataStringBuffer.deleteCharAt(0).toString();
    }

    @Override
    public void response(int status, String data) {

        log.info("status = [" + status + "], data = [" + data + "]");
        System.out.println("status = [" + status + "], data = [" + data + "]");

    }
}
