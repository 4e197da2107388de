/*
 * Sends a GET or POST through URLConnection and hands back the raw response stream. send applies a
 * fixed base header set and then the caller's headers, writes a POST body as UTF-8, and returns
 * getInputStream() without reading it, so reading and closing are left to the caller.
 * readerResponse turns a stream into one string. main times a single JSON POST.
 */
package cn.synorix.liankong.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/***
 * HTTP请求帮助类
 */

public class HttpUtils2 {
    /** 基础的请求头 */

    private static Map<String,String> baseHeader = null;

    static {
        // Shared by every send call; setHeader applies these first, so a caller header with the
        // same key overwrites the value through setRequestProperty.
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
    public static InputStream send(String url, String method, Map<String,String> header, String data){
        // Stays null on a malformed URL or any IOException, which for HTTP includes an error
        // status, since getInputStream throws for those.
        InputStream result = null;
        URLConnection connection = null;
        try {
            // MalformedURLException is a subclass of IOException, so its catch clause must come
            // before the broader one.
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            connection = realUrl.openConnection();
            // 设置公共请求头
            setHeader(connection, HttpUtils2.baseHeader);
            // 设置其他请求头
            setHeader(connection, header);
            // 设置通用的请求属性
            if(method.equals("POST")){
                // A null method throws NullPointerException above, and anything other than exactly
                // "POST" takes the connect branch; output must be enabled before getOutputStream
                // is called.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // The body is encoded as UTF-8 whatever charset the caller's Content-Type names,
                // and data must be non-null here.
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(),"utf-8");
                // 发送请求参数
                out.write(data.toString());
                // flush输出流的缓冲
                out.flush();
                out.close();
            }else{
                // 建立实际的连接
                connection.connect();
            }
            // The stream is returned unread; the caller must consume and close it.
            result = connection.getInputStream();
        } catch (MalformedURLException e) {
            // Errors are only printed, so callers get null in both failure cases.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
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
                    new InputStreamReader(inputStream,"UTF-8"));
            String line;
            stringBuffer = new StringBuffer();
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, so "a\nb" becomes "ab".
                stringBuffer.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try{
                if(in != null){
                    in.close();
                }
            }catch(Exception e2){
                e2.printStackTrace();
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Copies every entry onto the connection; a null connection is skipped, but a null map throws
     * at keySet.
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

    /**
     * Manual check that posts a JSON document and prints the elapsed milliseconds; the response
     * stream is never read.
     */
    public static void main(String[] args) {
        long start =System.currentTimeMillis();
        Map<String, String> header = new HashMap<String,String>();
        header.put("Content-Type", "application/json");
        String data = "{\r\n" +
                "  \"metaData\": {\r\n" +
                "    \"Title\": \"文档标题\"\r\n" +
                "  },\r\n" +
                "  \"data\": [\r\n" +
                "    {\r\n" +
                "      \"pageNum\": \"1\",\r\n" +
                "      \"Prescription\": {\r\n" +
                "        \"AuditInfo\": [\r\n" +
                "          {\r\n" +
                "            \"Dispatch\": \"发药\",\r\n" +
                "            \"CheckInfo\": \"核对\",\r\n" +
                "            \"DeployeInfo\": \"调配\",\r\n" +
                "            \"AuditInfo\": \"审核\"\r\n" +
                "          }\r\n" +
                "        ],\r\n" +
                "        \"Drug\": [\r\n" +
                "          {\r\n" +
                "            \"DrugName\": \"药品名称\",\r\n" +
                "            \"Unit\": \"药品规格\",\r\n" +
                "            \"UsedType\": \"使用方法\",\r\n" +
                "            \"Quality\": \"质量\",\r\n" +
                "            \"UsedDesc\": \"使用说明\"\r\n" +
                "          }\r\n" +
                "        ],\r\n" +
                "        \"DoctorName\": \"医生姓名\",\r\n" +
                "        \"Information\": \"诊断信息\",\r\n" +
                "        \"Department\": \"就诊科室\",\r\n" +
                "        \"Age\": \"18\",\r\n" +
                "        \"Sex\": \"男\",\r\n" +
                "        \"Name\": \"患者姓名\",\r\n" +
                "        \"HospitalName\": \"医院名称\"\r\n" +
                "      }\r\n" +
                "    }\r\n" +
                "  ],\r\n" +
                "  \"timestamp\": \"14789929827\",\r\n" +
                "  \"sign\": \"YOUR_SIGN\"\r\n" +
                "}";
        HttpUtils2.send("http://template-service.example/template/fill/YOUR_TEMPLATE_ID", "POST", header, data);
        // The time runs only until send returns after getInputStream, so it covers the wait for
        // the response status but not reading the body.
        System.out.println(System.currentTimeMillis()-start);
    }
}
