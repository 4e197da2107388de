/*
 * Loads SMS gateway settings once, at class initialisation, from sms/sms.properties on the
 * classpath, read as UTF-8, into a static map of Server objects keyed by server name. The
 * comma-separated sms.servers property lists the servers; each gets its name, send mode, API URL,
 * port and method from properties prefixed with its key, then its params from keys of the form
 * key.params.name. Client calls hasServer, getServer and getFirstServer from its constructor; all
 * three treat an unloaded list as no servers.
 */
package cn.synorix.sms.core.config;

import cn.synorix.liankong.utils.PropertiesUtils;
import cn.synorix.sms.core.model.Server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMSPropertiesConfiger {

    private static final Logger log = LoggerFactory.getLogger(SMSPropertiesConfiger.class);

    /**
     * 短信服务配置文件名称
     */
    private static final String smsPropertiesConfigFileName = "sms.properties";

    /**
     * 短信服务配置文件夹
     */
    private static final String smsPropertiesConfigFolder = "sms";

    /**
     * 短信服务列表Key
     */
    private static final String smsServerListKey = "sms.servers";

    /**
     * 短信网关提供的服务列表
     */
    private static Map<String, Server> serverList = null;

    //初始化配置文件
    static {
        // An IOException is only logged so the class still initialises; lookups then see whatever
        // serverList holds, null if loading failed before the map was built.
        try {
            LoadConfig();

        } catch (IOException e) {
            log.error("初始化短信服务错误！", e);
        }
    }

    /**
     * 加载配置文件
     */
    private static void LoadConfig() throws IOException {

        InputStreamReader inputStreamReader = new InputStreamReader(SMSPropertiesConfiger.class.getClassLoader().getResourceAsStream(smsPropertiesConfigFolder + "/" + smsPropertiesConfigFileName), "utf-8");
        Properties propertiesFile = PropertiesUtils.getProperties(inputStreamReader);

        String serverKeyList = propertiesFile.getProperty(smsServerListKey);

        log.debug(String.format("加载SMS服务列表%s", serverKeyList));

        // A missing list, or one of a single character, counts as no list and serverList stays
        // null.
        if ((serverKeyList != null) && (serverKeyList.length() > 1)) {

            String[] serverKeyArray = serverKeyList.split(",");

            log.debug(String.format("加载SMS服务列表个数:%d", serverKeyArray.length));

            serverList = new HashMap<String, Server>();

            for (String serverKeyItem : serverKeyArray) {

                Server server = new Server();

                // Each key is used exactly as written between commas; for key aliyun the URL comes
                // from aliyun.api.url.
                server.setKey(serverKeyItem);
                server.setName(PropertiesUtils.getValue(propertiesFile, serverKeyItem + ".name"));
                server.setSend(PropertiesUtils.getValue(propertiesFile, serverKeyItem + ".send"));

                server.setApi(PropertiesUtils.getValue(propertiesFile, serverKeyItem + ".api.url"));
                server.setPort(PropertiesUtils.getValue(propertiesFile, serverKeyItem + ".api.port"));
                server.setMethod(PropertiesUtils.getValue(propertiesFile, serverKeyItem + ".api.method"));

                serverList.put(serverKeyItem, server);
            }

            Set keys = propertiesFile.keySet();

            // Second pass over every property: aliyun.params.SignName=X puts SignName=X into
            // aliyun's params. Keys with fewer than three dot-separated parts, such as
            // sms.servers, are skipped; in aliyun.params.a.b only the third part, a, becomes the
            // name; aliyun.api.url matches a server but is ignored because its type is not params.
            for (Object keyItem : keys) {

                String key = keyItem.toString();
                String value = propertiesFile.getProperty(key);

                String[] valueArray = key.split("\\.");

                if (valueArray.length < 3) {
                    continue;
                }

                String serverKey = valueArray[0];
                String type = valueArray[1];
                String paramName = valueArray[2];

                if (serverList.containsKey(serverKey)) {

                    Server server = serverList.get(serverKey);

                    if ("params".equals(type)) {
                        server.getParams().put(paramName, value);
                    }

                } else {
                    // Any key of three or more parts whose first part is not a listed server lands
                    // here, including keys unrelated to SMS.
                    log.info(String.format("无法识别的SMS服务：%s", serverKey));
                }
            }

            inputStreamReader.close();

        } else {

            log.info("未发现可用的SMS服务列表！");
        }

        log.info("共加载短信服务个数：" + (serverList == null ? 0 : serverList.size()));
    }

    public static Server getServer(String key) {

        if ((serverList != null) && serverList.containsKey(key)) {

            return serverList.get(key);
        }

        return null;
    }

    /**
     * 判断是否有指定的服务
     */
    public static boolean hasServer(String key) {

        if (serverList != null) {
            return serverList.containsKey(key);
        }

        return false;
    }

    /**
     * 返回已注册第一个服务
     */
    public static Server getFirstServer() {

        // serverList is a HashMap, so "first" means first in its iteration order, not in the order
        // of sms.servers.
        if ((serverList != null) && serverList.size() > 0) {

            return (Server) serverList.values().toArray()[0];
        }

        return null;
    }
}
