/*
 * Base for SMS gateway clients: the constructor resolves the gateway settings named by the
 * subclass's SMSClient annotation, and send turns a template key and parameters into one HTTP
 * call. send looks the template up, lets the subclass build the request data with createSendData,
 * sends it through HttpUtils with the header map and passes the reply to the subclass's response.
 */
package cn.synorix.sms.core;

import cn.synorix.liankong.utils.AnnotationUtils;
import cn.synorix.liankong.utils.HttpUtils;
import cn.synorix.liankong.utils.ReplaceUtils;
import cn.synorix.sms.core.annotation.SMSClient;
import cn.synorix.sms.core.config.SMSPropertiesConfiger;
import cn.synorix.sms.core.config.SMSTemplateConfiger;
import cn.synorix.sms.core.exception.ConfigerNotFindException;
import cn.synorix.sms.core.exception.TemplateNotFindException;
import cn.synorix.sms.core.model.Server;
import cn.synorix.sms.core.model.Template;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Client {

    private static final Logger log = LoggerFactory.getLogger(Client.class);

    /**
     * Extra HTTP headers sent with every request; getHeader returns this same map instance that
     * send passes to HttpUtils.
     */
    private Map<String, String> header = null;

    private Server smsServer;

    public Map<String, String> getHeader() {
        return header;
    }

    public Server getSmsServer() {
        return smsServer;
    }

    public Client() {

        // Runs before the subclass's own field initialisers and constructor; subclasses read
        // getSmsServer() in init, so the server has to be resolved here. Without an SMSClient
        // annotation smsServer stays null.
        this.initServerConfig();
        header = new HashMap<String, String>();
    }

    public void send(String tels, String template, Map<String, String> params) {

        Template sendTemplate = SMSTemplateConfiger.getTemplate(template);
        if (sendTemplate == null) {
            throw new TemplateNotFindException(template);
        }
        // A server whose send setting is exactly "ID" gets the template's ID with no substitution;
        // any other value gets the content with params filled in by ReplaceUtils.expression.
        if ("ID".equals(smsServer.getSend())) {
            template = sendTemplate.getId();
        } else {
            template = sendTemplate.getContent();
            template = ReplaceUtils.expression(template, params);
        }

        String sendData = this.createSendData(tels, template, params);

        log.info("短信发送数据：" + sendData);

        String apiUrl = smsServer.getApi();

        // The method is compared case-insensitively; for GET the data is also appended to the URL
        // after '?'.
        if ("get".equals(smsServer.getMethod().toLowerCase())) {

            apiUrl = apiUrl + "?" + sendData;
        }

        String result = HttpUtils.send(apiUrl, smsServer.getMethod(), this.header, sendData);

        // The status passed on is always 0; the subclass sees only the raw reply string.
        this.response(0, result);
    }

    /**
     * 从配置文件中初始化设置
     */
    private void initServerConfig() throws ConfigerNotFindException {

        Class thisClas = this.getClass();

        if (AnnotationUtils.hasAnnotation(thisClas, SMSClient.class)) {

            String key = ((SMSClient) AnnotationUtils.getAnnotation(thisClas, SMSClient.class)).configKey();

            log.debug("加载指定的短信服务配置：" + key);

            // An unknown key falls back to whichever server getFirstServer returns, and only an
            // empty or unloaded server list raises ConfigerNotFindException.
            if (SMSPropertiesConfiger.hasServer(key)) {

                smsServer = SMSPropertiesConfiger.getServer(key);
            } else {

                smsServer = SMSPropertiesConfiger.getFirstServer();

                if (smsServer == null) {
                    throw new ConfigerNotFindException(key);
                }
            }
        }
    }

    /**
     * 初始化客户端
     */
    @PostConstruct
    public abstract void init();

    /**
     * 创建发送的数据
     */
    public abstract String createSendData(String tels, String template, Map<String, String> params);

    /**
     * 处理服务器的返回数据
     */
    public abstract void response(int status, String data);
}
