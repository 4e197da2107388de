/*
 * Loads SMS templates once, at class initialisation, from sms/template.properties on the
 * classpath, read as UTF-8, into a static map keyed by property name. Client.send calls
 * getTemplate and throws TemplateNotFindException when it gets null.
 */
package cn.synorix.sms.core.config;

import cn.synorix.liankong.utils.PropertiesUtils;
import cn.synorix.sms.core.model.Template;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 短信模板配置程序
 */
public class SMSTemplateConfiger {

    private static final Logger log = LoggerFactory.getLogger(SMSTemplateConfiger.class);

    /**
     * 模板配置文件名称
     */
    private static final String templatePropertiesConfigFileName = "template.properties";

    /**
     * 模板配置文件夹
     */
    private static final String templatePropertiesConfigFolder = "sms";

    /**
     * Stays null when the file has no keys, so every getTemplate call then returns null.
     */
    private static Map<String, Template> templateMap = null;

    //初始化配置文件
    static {
        try {
            LoadConfig();
        } catch (IOException e) {
            log.error("初始化短信模板错误！", e);
        }
    }

    /**
     * 加载配置文件
     */
    private static void LoadConfig() throws IOException {

        InputStreamReader inputStreamReader = new InputStreamReader(SMSPropertiesConfiger.class.getClassLoader().getResourceAsStream(templatePropertiesConfigFolder + "/" + templatePropertiesConfigFileName), "utf-8");
        Properties propertiesFile = PropertiesUtils.getProperties(inputStreamReader);

        Set keySet = propertiesFile.keySet();

        if (keySet.size() > 0) {

            templateMap = new HashMap<String, Template>();

            for (Object key : keySet) {

                String id = null;
                String value = propertiesFile.getProperty(key.toString());

                Template template = new Template();
                // Only the first '|' splits the value: "T1|Hi" gives ID T1 and content Hi, "|Hi"
                // gives a null ID and content Hi, and a value without '|' is all content with a
                // null ID; later '|' characters stay in the content.
                int indexOf = value.indexOf("|");
                if (indexOf == 0) {
                    value = value.substring(1);
                } else if (indexOf > 0) {
                    id = value.substring(0, indexOf);
                    value = value.substring(indexOf + 1);
                }

                template.setKey(key.toString());
                template.setId(id);
                template.setContent(value);

                templateMap.put(template.getKey(), template);
            }
        }

        inputStreamReader.close();
    }

    /**
     * 获取短信模板
     */
    public static Template getTemplate(String key) {

        // Null when loading failed, the file had no keys or the key is absent.
        if ((templateMap != null) && (templateMap.containsKey(key))) {

            return templateMap.get(key);
        }

        return null;
    }
}
