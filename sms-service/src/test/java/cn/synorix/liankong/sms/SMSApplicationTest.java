/*
 * Tests sms-service end to end against a local HTTP server acting as the SMS gateway: it starts
 * once on a free port, records each request's decoded query in received and always answers Code
 * OK. Before each test the aliyunSMS client is pointed at it and received is emptied, so each test
 * sees only its own requests. The tests post to /sms/send, /sms/send/code and /sms/valid through
 * MockMvc, or call a Client directly, and check the queries the gateway got, the Redis expiry and
 * the JSON answers.
 */
package cn.synorix.liankong.sms;

import cn.synorix.sms.core.Client;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest
@AutoConfigureMockMvc
class SMSApplicationTest {

    /** What the SMS gateway receives: the decoded query of each request. */
    static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    static HttpServer gateway;

    @Autowired
    MockMvc mvc;
    @Autowired
    @Qualifier("aliyunSMS")
    Client aliyun;
    @Autowired
    @Qualifier("ftjwSMS")
    Client ftjw;
    @Autowired
    StringRedisTemplate redis;

    @BeforeAll
    static void startGateway() throws IOException {
        // Port 0 lets the system choose a free port; getAddress().getPort() reads it back.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            // The raw query is split on & and = before decoding, so an encoded & or = inside a
            // value stays in that value; the limit of 2 keeps any later '=' in the value.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            received.add(query);
            // The answer is fixed, whatever the request holds.
            byte[] body = "{\"Code\":\"OK\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop(0);
    }

    @BeforeEach
    void pointAtGateway() {
        // The client bean and its server settings outlive a test in the shared Spring context, so
        // the gateway address is set again before every test.
        aliyun.getSmsServer().setApi("http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
        received.clear();
    }

    @Test
    void sendGoesToEveryNumberWithTheTemplateAndItsParams() throws Exception {
        mvc.perform(post("/sms/send").contentType(MediaType.APPLICATION_JSON)
                .content("{\"phoneNumbers\":[\"13700000001\",\"13700000002\"],\"sendType\":\"SHARE_REQUEST_DEPUTY\","
                        + "\"sendParams\":{\"code\":\"246810\",\"num\":\"007\"}}"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data").value("OK"));

        // One gateway request per number, in the order of the list.
        assertThat(received).extracting(q -> q.get("PhoneNumbers")).containsExactly("13700000001", "13700000002");
        for (Map<String, String> q : received) {
            assertThat(q).containsEntry("TemplateCode", "SMS_LK0007").containsEntry("SignName", "链控平台")
                    .containsEntry("AccessKeyId", "LTAIlocalstandin").containsKey("Signature");
            assertThat(params(q)).containsEntry("code", "246810").containsEntry("num", "007");
        }
    }

    @Test
    void aTemplateWithoutParamsIsSentWithoutTemplateParam() throws Exception {
        mvc.perform(post("/sms/send").contentType(MediaType.APPLICATION_JSON)
                .content("{\"phoneNumbers\":[\"13700000004\"],\"sendType\":\"SHARE_REQUEST_NOTIFY\"}"))
                .andExpect(jsonPath("$.data").value("OK"));

        assertThat(received).hasSize(1);
        // A template without parameters must leave the TemplateParam key out altogether.
        assertThat(received.get(0)).containsEntry("PhoneNumbers", "13700000004").containsKey("Signature").doesNotContainKey("TemplateParam");
    }

    @Test
    void codeIsSentKeptFiveMinutesAndValidOnlyOnce() throws Exception {
        mvc.perform(post("/sms/send/code").param("len", "4").contentType(MediaType.APPLICATION_JSON)
                .content("{\"phoneNumbers\":[\"13700000003\"]}"))
                .andExpect(jsonPath("$.code").value(0));

        assertThat(received).hasSize(1);
        assertThat(received.get(0)).containsEntry("TemplateCode", "SMS_LK0001");
        String code = params(received.get(0)).get("code");
        assertThat(code).matches("\\d{4}");
        // The key sms:{number} must expire within 300 seconds; -1 (no expiry) or -2 (no key) would
        // fail.
        assertThat(redis.getExpire("sms:13700000003")).isBetween(1L, 300L);

        // Chosen to differ from the real code: a drawn 0000 makes the wrong one 1111.
        String wrong = code.equals("0000") ? "1111" : "0000";
        valid("13700000003", wrong, false);
        // The right code validates once and the repeat gives false, so a successful check uses the
        // code up.
        valid("13700000003", code, true);
        valid("13700000003", code, false);
    }

    @Test
    void codeGoesOnlyToTheNumberItIsKeptForWithAtLeastFourDigits() throws Exception {
        // len 1 still yields a four-digit code, and only the first of the two numbers gets an SMS.
        mvc.perform(post("/sms/send/code").param("len", "1").contentType(MediaType.APPLICATION_JSON)
                .content("{\"phoneNumbers\":[\"13700000005\",\"13700000006\"]}"))
                .andExpect(jsonPath("$.code").value(0));

        assertThat(received).extracting(q -> q.get("PhoneNumbers")).containsExactly("13700000005");
        assertThat(params(received.get(0)).get("code")).matches("\\d{4}");
    }

    @Test
    void contentTemplateKeepsDollarSignsAndBackslashes() {
        // Pointed at the same gateway with GET, the ftjwSMS request lands in received, with the
        // filled text under msg.
        ftjw.getSmsServer().setApi(aliyun.getSmsServer().getApi());
        ftjw.getSmsServer().setMethod("GET");
        ftjw.send("13700000007", "share.request.end", Map.of("result", "通过，费用 $1 \\ 次"));

        // $1 and the backslash must arrive literally, not read as a group reference or an escape
        // while placeholders are filled.
        assertThat(received.get(0)).containsEntry("msg", "您的文档阅读申请审核结果：通过，费用 $1 \\ 次【链控平台】");
    }

    @Test
    void anUnreachableGatewayIsNoCrash() throws Exception {
        // The socket only reserves a free port; closing it at the end of try leaves nothing
        // listening there, so the send meets a refused connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            aliyun.getSmsServer().setApi("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        assertThatCode(() -> aliyun.send("13700000008", "sms.code", Map.of("code", "1234"))).doesNotThrowAnyException();
    }

    @Test
    void emptyNumberListIsRefused() throws Exception {
        // Both endpoints answer code 1 with the invalid-parameters message for an empty list and
        // call no gateway.
        for (String path : new String[]{"/sms/send", "/sms/send/code"}) {
            mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"phoneNumbers\":[],\"sendType\":\"SMS_CODE\"}"))
                    .andExpect(jsonPath("$.code").value(1))
                    .andExpect(jsonPath("$.message").value("无效的参数信息"));
        }
        assertThat(received).isEmpty();
    }

    private void valid(String number, String code, boolean expected) throws Exception {
        // The endpoint answers code 0 either way; the validation result is the boolean in data.
        mvc.perform(post("/sms/valid").param("number", number).param("code", code))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data").value(expected));
    }

    /** TemplateParam is a flat JSON object of strings. */
    private static Map<String, String> params(Map<String, String> query) {
        Map<String, String> params = new HashMap<>();
        // Picks every "key":"value" pair in order; a later duplicate key overwrites the earlier
        // one.
        Matcher m = Pattern.compile("\"([^\"]*)\":\"([^\"]*)\"").matcher(query.get("TemplateParam"));
        while (m.find()) {
            params.put(m.group(1), m.group(2));
        }
        return params;
    }
}
