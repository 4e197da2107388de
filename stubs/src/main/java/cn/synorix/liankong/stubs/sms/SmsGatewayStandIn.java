package cn.synorix.liankong.stubs.sms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the outside SMS gateways that 032_sms (cn.synorix.sms.support) talks to:
 * <ul>
 * <li>Aliyun SendSms ({@code ALiYunClient}): signed GET on "/" with AccessKeyId, Signature (HMAC-SHA1,
 * signature version 1.0), PhoneNumbers, SignName, TemplateCode and TemplateParam (JSON).</li>
 * <li>FTJW ({@code FTJWClient}): form POST (or GET) on "/if/sendsms" with act, unitid, username,
 * passwd (lower-case MD5), phone, msg and sendtime.</li>
 * </ul>
 * Like the real gateways, it knows the account (key/secret, user/password) and the registered
 * templates: it reads them from the sms.properties and template.properties in the given folder
 * (default 032_sms/src/main/resources/sms, relative to the repository root). It checks each request,
 * prints every message it would deliver (number and text) to stdout and answers in the gateway's
 * form (Aliyun: JSON with Code "OK" or the error code).
 * <p>
 * Start: {@code java -cp stubs/target/stubs-1.0.0.jar cn.synorix.liankong.stubs.sms.SmsGatewayStandIn 8190 [configFolder]}
 */
public class SmsGatewayStandIn {

    private static final PrintStream OUT = utf8Out();

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    private static final Pattern PHONE = Pattern.compile("\\+?\\d{6,20}");

    private final Properties account;

    /** template id -> content */
    private final Map<String, String> templates = new LinkedHashMap<>();

    public SmsGatewayStandIn(Properties account, Properties templateFile) {
        this.account = account;
        for (String key : templateFile.stringPropertyNames()) {
            String value = templateFile.getProperty(key);
            int bar = value.indexOf('|');
            if (bar > 0) {
                templates.put(value.substring(0, bar), value.substring(bar + 1));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8190;
        String folder = args.length > 1 ? args[1] : "032_sms/src/main/resources/sms";
        SmsGatewayStandIn gateway = new SmsGatewayStandIn(load(folder + "/sms.properties"), load(folder + "/template.properties"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/if/sendsms", gateway::ftjw);
        server.createContext("/", gateway::aliyun);
        server.start();
        log("SMS gateway stand-in on http://127.0.0.1:" + port + "/ (Aliyun) and /if/sendsms (FTJW), "
                + gateway.templates.size() + " templates from " + folder);
    }

    private static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    // ---------------------------------------------------------------- Aliyun SendSms

    void aliyun(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString().toUpperCase();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String signature = query.remove("Signature");
        String accessKeyId = query.get("AccessKeyId");

        if (!"GET".equals(exchange.getRequestMethod()) || signature == null || accessKeyId == null) {
            aliyunAnswer(exchange, 400, "MissingParameter", "Signature and AccessKeyId are mandatory for a GET request.", requestId, null);
            return;
        }
        if (!accessKeyId.equals(account.getProperty("aliyun.params.Username"))) {
            aliyunAnswer(exchange, 404, "InvalidAccessKeyId.NotFound", "Specified access key is not found.", requestId, null);
            return;
        }
        String expected = aliyunSignature(query, account.getProperty("aliyun.params.Passwd"));
        if (!expected.equals(signature)) {
            aliyunAnswer(exchange, 400, "SignatureDoesNotMatch", "Specified signature is not matched with our calculation.", requestId, null);
            return;
        }
        if (!"SendSms".equals(query.get("Action"))) {
            aliyunAnswer(exchange, 404, "InvalidAction.NotFound", "Specified api is not found, please check your url and method.", requestId, null);
            return;
        }
        String signName = query.get("SignName");
        if (signName == null || !signName.equals(account.getProperty("aliyun.params.SignName"))) {
            aliyunAnswer(exchange, 200, "isv.SMS_SIGNATURE_ILLEGAL", "签名不合法(不存在或被拉黑)", requestId, null);
            return;
        }
        String content = templates.get(query.get("TemplateCode"));
        if (content == null) {
            aliyunAnswer(exchange, 200, "isv.SMS_TEMPLATE_ILLEGAL", "模板不合法(不存在或被拉黑)", requestId, null);
            return;
        }
        Map<String, String> params;
        try {
            params = query.get("TemplateParam") == null ? new LinkedHashMap<>() : parseJsonObject(query.get("TemplateParam"));
        } catch (IllegalArgumentException e) {
            aliyunAnswer(exchange, 200, "isv.INVALID_JSON_PARAM", "JSON参数不合法，只接受字符串值", requestId, null);
            return;
        }
        String text = fill(content, params);
        if (text == null) {
            aliyunAnswer(exchange, 200, "isv.TEMPLATE_MISSING_PARAMETERS", "模板缺少变量", requestId, null);
            return;
        }
        String numbers = query.get("PhoneNumbers");
        if (numbers == null || numbers.isEmpty()) {
            aliyunAnswer(exchange, 200, "isv.MOBILE_NUMBER_ILLEGAL", "非法手机号", requestId, null);
            return;
        }
        for (String number : numbers.split(",")) {
            if (!PHONE.matcher(number).matches()) {
                aliyunAnswer(exchange, 200, "isv.MOBILE_NUMBER_ILLEGAL", "非法手机号", requestId, null);
                return;
            }
        }
        String bizId = Long.toString(System.currentTimeMillis()) + "^" + Integer.toHexString(requestId.hashCode());
        for (String number : numbers.split(",")) {
            log("[aliyun] to " + number + ": 【" + signName + "】" + text);
        }
        aliyunAnswer(exchange, 200, "OK", "OK", requestId, bizId);
    }

    /**
     * Signature version 1.0: HMAC-SHA1 with key secret+"&" over GET&%2F&enc(sorted, encoded query).
     */
    static String aliyunSignature(Map<String, String> params, String secret) {
        StringBuilder sorted = new StringBuilder();
        for (Map.Entry<String, String> item : new TreeMap<>(params).entrySet()) {
            sorted.append('&').append(percentEncode(item.getKey())).append('=').append(percentEncode(item.getValue()));
        }
        String stringToSign = "GET&" + percentEncode("/") + "&" + percentEncode(sorted.substring(1));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String percentEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void aliyunAnswer(HttpExchange exchange, int status, String code, String message, String requestId, String bizId) throws IOException {
        if (!"OK".equals(code)) {
            log("[aliyun] refused (" + code + "): " + message);
        }
        StringBuilder json = new StringBuilder("{\"Message\":").append(jsonString(message))
                .append(",\"RequestId\":").append(jsonString(requestId));
        if (bizId != null) {
            json.append(",\"BizId\":").append(jsonString(bizId));
        }
        json.append(",\"Code\":").append(jsonString(code)).append('}');
        answer(exchange, status, "application/json;charset=utf-8", json.toString());
    }

    // ---------------------------------------------------------------- FTJW form API

    void ftjw(HttpExchange exchange) throws IOException {
        String raw = "POST".equals(exchange.getRequestMethod())
                ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> form = parseForm(raw);

        String error = null;
        if (!"sendmsg".equals(form.get("act"))) {
            error = "unknown act " + form.get("act");
        } else if (!account.getProperty("ftjw.params.Username", "").equals(form.get("username"))
                || !account.getProperty("ftjw.params.Unitid", "").equals(form.get("unitid"))) {
            error = "unknown unit or user";
        } else if (!md5(account.getProperty("ftjw.params.Passwd", "")).equals(form.get("passwd"))) {
            error = "wrong password";
        } else if (form.get("msg") == null || form.get("msg").isEmpty()) {
            error = "empty message";
        } else if (form.get("phone") == null || !PHONE.matcher(form.get("phone")).matches()) {
            error = "invalid phone " + form.get("phone");
        }
        if (error != null) {
            log("[ftjw] refused: " + error);
            answer(exchange, 400, "text/plain;charset=utf-8", "ERROR " + error);
            return;
        }
        log("[ftjw] to " + form.get("phone") + ": " + form.get("msg"));
        answer(exchange, 200, "text/plain;charset=utf-8", "OK " + UUID.randomUUID());
    }

    private static String md5(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Fills ${name} from params; null when a placeholder has no value.
     */
    static String fill(String content, Map<String, String> params) {
        Matcher matcher = PLACEHOLDER.matcher(content);
        StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            String value = params.get(matcher.group(1));
            if (value == null) {
                return null;
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(text).toString();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    /**
     * A flat JSON object of string values, as TemplateParam is.
     */
    static Map<String, String> parseJsonObject(String json) {
        Map<String, String> result = new LinkedHashMap<>();
        int[] pos = {skip(json, 0)};
        expect(json, pos, '{');
        if (json.charAt(skip(json, pos[0])) == '}') {
            return result;
        }
        while (true) {
            pos[0] = skip(json, pos[0]);
            String key = jsonStringAt(json, pos);
            pos[0] = skip(json, pos[0]);
            expect(json, pos, ':');
            pos[0] = skip(json, pos[0]);
            result.put(key, jsonStringAt(json, pos));
            pos[0] = skip(json, pos[0]);
            if (pos[0] < json.length() && json.charAt(pos[0]) == ',') {
                pos[0]++;
                continue;
            }
            expect(json, pos, '}');
            if (skip(json, pos[0]) != json.length()) {
                throw new IllegalArgumentException("trailing data");
            }
            return result;
        }
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private static void expect(String s, int[] pos, char c) {
        if (pos[0] >= s.length() || s.charAt(pos[0]) != c) {
            throw new IllegalArgumentException("expected " + c + " at " + pos[0]);
        }
        pos[0]++;
    }

    private static String jsonStringAt(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder value = new StringBuilder();
        while (pos[0] < s.length()) {
            char c = s.charAt(pos[0]++);
            if (c == '"') {
                return value.toString();
            }
            if (c == '\\' && pos[0] < s.length()) {
                char e = s.charAt(pos[0]++);
                switch (e) {
                    case 'n': value.append('\n'); break;
                    case 't': value.append('\t'); break;
                    case 'r': value.append('\r'); break;
                    case 'b': value.append('\b'); break;
                    case 'f': value.append('\f'); break;
                    case 'u':
                        if (pos[0] + 4 > s.length()) {
                            throw new IllegalArgumentException("bad escape");
                        }
                        value.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                        pos[0] += 4;
                        break;
                    default: value.append(e);
                }
            } else {
                value.append(c);
            }
        }
        throw new IllegalArgumentException("unterminated string");
    }

    private static String jsonString(String value) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static PrintStream utf8Out() {
        try {
            return new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String line) {
        OUT.println(LocalDateTime.now() + " " + line);
    }
}
