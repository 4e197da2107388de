package cn.synorix.liankong.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * HTTP请求帮助类
 */

public class HttpUtils {
    private final static Logger log = LoggerFactory.getLogger(HttpUtils.class);
    /** 基础的请求头 */

    private static Map<String,String> baseHeader = null;

    static {
        baseHeader = new HashMap<String, String>();
        //请求携带信息
        baseHeader.put("accept", "*/*");
        //头部链接信息
        baseHeader.put("connection", "Keep-Alive");
        //浏览器信息
        baseHeader.put("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
    }
    /*
    * @title send
    * @input url 请求地址
    * @input method GET/POST
    * @input header 请求头
    * @input data post 请求 可空 */
    public static String send(String url, String method, Map<String,String> header, String data){
        // Stays null when the URL is malformed or no answer came.
        String result = null;
        URLConnection connection = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            connection = realUrl.openConnection();
            // 设置公共请求头
            setHeader(connection, HttpUtils.baseHeader);
            // 设置其他请求头
            setHeader(connection, header);
            // 设置通用的请求属性
            if(method.equals("POST")){
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // setDoOutput must be set before getOutputStream, which also opens the connection;
                // data must be non-null here.
                PrintWriter out = new PrintWriter(connection.getOutputStream());
                // 发送请求参数
                out.print(data.toString());
                // flush输出流的缓冲
                out.flush();
            }else{
                // 建立实际的连接
                connection.connect();
            }
            // The response lines are joined without their line breaks.
            result = readerResponse(connection.getInputStream());
        } catch (MalformedURLException e) {
            log.error("HTTP Error:",e);
        } catch (IOException e) {
            log.error("HTTP Error:",e);
            // For HTTP status 400 and above getInputStream throws, so the body is read from the
            // error stream instead; the cast assumes an http or https URL. Without an answer
            // (refused, timed out, unknown host) there is no error stream and the result stays null.
            InputStream errorStream = ((HttpURLConnection) connection).getErrorStream();
            result = errorStream == null ? null : readerResponse(errorStream);
        }
        return result;
    }

    /**
     *  读取响应数据
     * @param inputStream
     * @return
     */
    private static String readerResponse(InputStream inputStream) {
        BufferedReader in = null;
        StringBuffer stringBuffer = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line;
            stringBuffer = new StringBuffer();
            while ((line = in.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (Exception e) {
            log.error(String.format("读取%s失败！",inputStream), e);
        } finally{
            try{
                if(in != null){
                    in.close();
                }
            }catch(Exception e2){
                log.error("关闭失败！", e2);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * header must be non-null; a null connection is skipped.
     */
    private static void setHeader(URLConnection connection, Map<String, String> header){
        if(connection != null){
            Set<String> keys = header.keySet();
            for(String key : keys){
                // 设置那些请求头部信息
                connection.setRequestProperty(key, header.get(key));
            }
        }
    }
}
