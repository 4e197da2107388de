/*
 * Sends a login verification code by SMS through an HTTP form POST to a gateway, and provides the
 * MD5 hex helper used to hash the account password for that request. sendCheckCode builds the
 * message from a fixed template plus a signature, posts it with the account fields, and reports
 * success as a boolean instead of throwing. main runs one send for manual testing.
 */
package cn.synorix.liankong.utils;

import java.security.MessageDigest;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;

/**
 * 功能: 短信工具类
 *
 */
public class SMSUtils {
    private final static String MESSAGE_SIGN = "【示例科技】"; //短信签名
    private final static String USERNAME = "YOUR_USERNAME"; //用户名
    private final static String PASSWORD = "YOUR_PASSWORD"; //密码
    private final static String UNITID = "YOUR_UNIT_ID"; //单位编号
    private final static String TEMPLATE = "您正在使用手机验证登录，验证码：checkCode，3分钟内有效。"; //模板内容
    /**
     * Fixed gateway endpoint; every send posts here with act=sendmsg.
     */
    private final static String API_URL = "http://sms6.hui00.cn/if/sendsms";

    private final static String ACT = "sendmsg";


    /**
     * 发送验证码
     * @param checkCode
     * @param mobile
     * @param sendTime 未使用，始终实时发送
     * @return
     */
    public static boolean sendCheckCode(String checkCode, String mobile, String sendTime){
        // Stays false unless the gateway answers with HTTP 200, so timeouts, exceptions and other
        // statuses all return false.
        boolean sendResult = false;
        String retStr = "";

        HttpClient client = new HttpClient();
        HttpClientParams clientParams = new HttpClientParams();
        clientParams.setHttpElementCharset("UTF-8");
        clientParams.setContentCharset("UTF-8");
        // Connecting may take up to 30 seconds and each read up to 90 seconds, so a caller can
        // block for well over a minute.
        client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
        client.getHttpConnectionManager().getParams().setSoTimeout(90000);
        client.setParams(clientParams);

        PostMethod method = new PostMethod(API_URL);
        method.setParameter("Content-Type","UTF-8");
        // The password travels as the lowercase MD5 hex of PASSWORD; the msg field replaces the
        // word checkCode in TEMPLATE with the code, then appends the signature; sendtime is always
        // empty, so sendTime is ignored.
        NameValuePair[] data = {
                new NameValuePair("act",ACT),
                new NameValuePair("unitid",UNITID),
                new NameValuePair("username",USERNAME),
                new NameValuePair("passwd",getMD5Str(PASSWORD)),
                new NameValuePair("msg", TEMPLATE.replace("checkCode", checkCode) + MESSAGE_SIGN),
                new NameValuePair("phone",mobile),
                new NameValuePair("sendtime", "")
        };
        method.setRequestBody(data);

        try {
            client.executeMethod(method);
            // Success is judged only by the HTTP status; the response body is printed but not
            // inspected.
            if (method.getStatusCode() == 200) {
                retStr = method.getResponseBodyAsString();
                System.out.println("发送成功："+retStr);
                sendResult = true;
            }else{
                System.out.println("发送失败："+method.getStatusCode() + " " + method.getResponseBodyAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so the connection is always
            // returned.
            method.releaseConnection();
        }
        return sendResult;
    }

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * 对一个字符串求MD5值
     * strSrc  要求MD5的字符串
     */
    public static String getMD5Str(String strSrc) {
        // Stays null if the digest step throws, so callers get null rather than an exception.
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strSrc.getBytes());
            byte[] digest = md.digest();
            // MD5 always yields 16 bytes, giving 32 hex characters, two per byte.
            char[] hexChars = new char[32];
            for(int i = 0, k = 0; i < 16; i++) {
                byte digestByte = digest[i];
                // The byte is sign-extended to int before shifting, and & 0xf keeps only the high
                // nibble: byte 0xA3 (-93) becomes 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, masked to
                // 0xA, so 'a'; the next line gives '3'.
                hexChars[k++] = hexDigits[digestByte >>> 4 & 0xf];
                hexChars[k++] = hexDigits[digestByte & 0xf];
            }
            result = new String(hexChars);
        } catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Running this performs a real send to the gateway with a sample code and number.
     */
    public static void main(String args[]){
        SMSUtils.sendCheckCode("9090", "13800000000", null);
    }


}
