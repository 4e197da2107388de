/*
 * Runs a local HTTP server whose one handler, aliyun, parses each query into a map and passes it
 * to deliver, which applies its checks in a fixed order and returns the first failure text, or
 * null after printing one line per number; aliyun turns that into a JSON answer with status 200 or
 * 400. The constructor keeps only template.properties values of the form id|content, keyed by the
 * id, and fill replaces ${name} placeholders with the TemplateParam values.
 */
package cn.synorix.liankong.stubs.sms;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
 * STAND-IN for the outside SMS gateway that sms-core (cn.synorix.sms.support) talks to: Aliyun SendSms
 * ({@code ALiYunClient}), a signed GET on "/" with AccessKeyId, Signature (HMAC-SHA1, signature
 * version 1.0), PhoneNumbers, SignName, TemplateCode and TemplateParam (JSON; left out when the
 * template has no parameters).
 * <p>
 * Like the real gateway, it knows the account (key/secret) and the registered templates: it reads
 * them from the sms.properties and template.properties in the given folder (default
 * sms-core/src/main/resources/sms, relative to the repository root). It checks each request, prints
 * every message it would deliver (number and text) to stdout and answers in the gateway's form: JSON
 * with Code "OK", or one refusal (Code "isv.INVALID_PARAMETERS", the failed check as Message).
 * <p>
 * Start: {@code java -cp stubs/target/stubs-1.0.0.jar:$HOME/.m2/repository/com/google/code/gson/gson/2.8.8/gson-2.8.8.jar cn.synorix.liankong.stubs.sms.SmsGatewayStandIn 8190 [configFolder]}
 */
public class SmsGatewayStandIn {

    private static final PrintStream OUT = utf8Out();

    private static final Gson GSON = new Gson();

    private static final String REFUSED = "isv.INVALID_PARAMETERS";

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
        String folder = args.length > 1 ? args[1] : "sms-core/src/main/resources/sms";
        SmsGatewayStandIn gateway = new SmsGatewayStandIn(load(folder + "/sms.properties"), load(folder + "/template.properties"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", gateway::aliyun);
        server.start();
        log("SMS gateway stand-in on http://127.0.0.1:" + port + "/ (Aliyun), "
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
        String refusal = deliver(exchange.getRequestMethod(), parseForm(exchange.getRequestURI().getRawQuery()));
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("Message", refusal == null ? "OK" : refusal);
        answer.put("RequestId", requestId);
        if (refusal == null) {
            answer.put("BizId", System.currentTimeMillis() + "^" + Integer.toHexString(requestId.hashCode()));
            answer.put("Code", "OK");
        } else {
            log("[aliyun] refused (" + REFUSED + "): " + refusal);
            answer.put("Code", REFUSED);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(refusal == null ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Checks a SendSms request and prints the message for each number; answers why it is refused,
     * or null when it was delivered.
     */
    private String deliver(String method, Map<String, String> query) {
        String signature = query.remove("Signature");
        String accessKeyId = query.get("AccessKeyId");
        // Only GET is accepted here, while the Aliyun RPC API also takes POST.
        if (!"GET".equals(method) || signature == null || accessKeyId == null) {
            return "Signature and AccessKeyId are mandatory for a GET request";
        }
        if (!accessKeyId.equals(account.getProperty("aliyun.params.Username"))) {
            return "unknown access key " + accessKeyId;
        }
        // Only the signature is checked here; Timestamp and SignatureNonce are not, whereas Aliyun
        // refuses expired timestamps and reused nonces.
        if (!aliyunSignature(query, account.getProperty("aliyun.params.Passwd")).equals(signature)) {
            return "signature does not match";
        }
        if (!"SendSms".equals(query.get("Action"))) {
            return "unknown action " + query.get("Action");
        }
        String signName = query.get("SignName");
        if (signName == null || !signName.equals(account.getProperty("aliyun.params.SignName"))) {
            return "unknown sign name " + signName;
        }
        String content = templates.get(query.get("TemplateCode"));
        if (content == null) {
            return "unknown template " + query.get("TemplateCode");
        }
        // Without TemplateParam (a template without parameters) the text is the plain template.
        Map<String, String> params = templateParams(query.get("TemplateParam"));
        if (params == null) {
            return "TemplateParam is not a JSON object of strings";
        }
        String text = fill(content, params);
        if (text == null) {
            return "TemplateParam misses a parameter of the template";
        }
        String numbers = query.get("PhoneNumbers");
        if (numbers == null || numbers.isEmpty()) {
            return "no phone number";
        }
        for (String number : numbers.split(",")) {
            if (!PHONE.matcher(number).matches()) {
                return "invalid phone number " + number;
            }
        }
        for (String number : numbers.split(",")) {
            log("[aliyun] to " + number + ": 【" + signName + "】" + text);
        }
        return null;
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
     * TemplateParam, a flat JSON object of string values: empty when absent, null when malformed.
     */
    static Map<String, String> templateParams(String json) {
        Map<String, String> params = new LinkedHashMap<>();
        if (json == null) {
            return params;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return null;
            }
            for (Map.Entry<String, JsonElement> item : element.getAsJsonObject().entrySet()) {
                JsonElement value = item.getValue();
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
                    return null;
                }
                params.put(item.getKey(), value.getAsString());
            }
            return params;
        } catch (JsonParseException e) {
            return null;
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
