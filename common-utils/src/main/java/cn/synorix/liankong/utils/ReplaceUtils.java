package cn.synorix.liankong.utils;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

/**
 *
 * 替换模板的常量
 *
 */
public class ReplaceUtils {

    private static final String prefixRegex = "\\$\\{";

    private static final String suffixRegex = "\\}";

    /**
     * 正则表达式取值
     * @param prefixRegex 前缀
     * @param suffixRegex 后缀
     * @param template 模板
     * @param params 参数记录
     * @return
     */
    public static String expression(String prefixRegex, String suffixRegex, String template, Map<String, String> params) {
        if(template != null && params != null && params.size()>0) {
            for (String key : params.keySet()) {
                template = template.replaceAll(prefixRegex + key + suffixRegex, Matcher.quoteReplacement(Objects.toString(params.get(key), "")));
            }
        }
        return template;
    }

    /**
     * 正则表达式取值
     * @param template 模板
     * @param params 参数记录
     * @return
     */
    public static String expression(String template, Map<String, String> params) {
        return expression(prefixRegex, suffixRegex, template, params);
    }
}
