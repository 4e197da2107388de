/*
 * Drives the message service end to end through MockMvc against a real database and Redis, with a
 * GreenMail SMTP server as the mail host and RemoteLogService mocked. Each test starts from
 * emptied message and mail tables and fresh tokens for three users with ids 1, 2 and 3. The
 * helpers body, call and message send an authorised request, require HTTP 200, and read the JSON
 * reply; refusals are checked through the body's code and message.
 */
package cn.synorix.liankong.msg;

import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.common.security.TestTokens;
import cn.synorix.liankong.user.model.SysLogModel;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
class MessageApplicationTest {

    /**
     * Static, so one SMTP server on a dynamic port serves all tests; tests read the port back with
     * getSmtp().getPort().
     */
    private static final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;
    /**
     * Mocked so the service's log calls go nowhere. The first test captures these calls to check
     * the log titles.
     */
    @MockBean
    private RemoteLogService remoteLogService;

    private String alice;
    private String bob;
    private String carol;

    @BeforeAll
    static void startSmtp() {
        greenMail.start();
    }

    @AfterAll
    static void stopSmtp() {
        greenMail.stop();
    }

    @BeforeEach
    void setUp() {
        // Clears every table the tests write, so counts such as total = 2 depend only on the
        // current test.
        jdbcTemplate.execute("DELETE FROM t_message; DELETE FROM t_message_group; DELETE FROM t_message_content; DELETE FROM t_mail_config");
        // User ids 1, 2 and 3 match the senderId and receiveId values used in the JSON below.
        alice = TestTokens.issue(redisConnectionFactory, 1L, "alice");
        bob = TestTokens.issue(redisConnectionFactory, 2L, "bob");
        carol = TestTokens.issue(redisConnectionFactory, 3L, "carol");
    }

    @Test
    void mailConfigsAreSavedPagedUpdatedStartedAndDeletedWithBothRefusals() throws Exception {
        // No Authorization header is sent, so the request gets 401. body() isn't used here because
        // it adds a token and expects 200.
        mockMvc.perform(post("/mail/query").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isUnauthorized());

        assertThat(call(alice, post("/mail"), "{\"host\":\"mail-a\",\"port\":25}")).isEqualTo(0);
        assertThat(call(alice, post("/mail"), "{\"host\":\"mail-b\",\"port\":2525}")).isEqualTo(0);
        // A config with no host is refused with code 1 and a message, still under HTTP 200.
        assertThat(message(alice, post("/mail"), "{\"port\":25}")).isEqualTo("邮箱服务器不能为空");

        // pageSize 1 returns only mail-b on the first page, while total still counts both configs.
        String page = body(alice, post("/mail/query"), "{\"pageNum\":1,\"pageSize\":1}");
        assertThat((Integer) JsonPath.read(page, "$.data.total")).isEqualTo(2);
        assertThat((String) JsonPath.read(page, "$.data.records[0].host")).isEqualTo("mail-b");
        // protocol was never sent, so smtp is a value the service fills in on save.
        assertThat((String) JsonPath.read(page, "$.data.records[0].protocol")).isEqualTo("smtp");
        long b = ((Number) JsonPath.read(page, "$.data.records[0].id")).longValue();
        // a is read from the database because page 1 held only b.
        long a = jdbcTemplate.queryForObject("SELECT id FROM t_mail_config WHERE host = 'mail-a'", Long.class);

        assertThat(call(alice, put("/mail"), "{\"id\":" + b + ",\"host\":\"mail-c\",\"port\":587}")).isEqualTo(0);
        assertThat(jdbcTemplate.queryForObject("SELECT host || ':' || port FROM t_mail_config WHERE id = ?", String.class, b))
                .isEqualTo("mail-c:587");

        // b + 100 serves as an id no config has, so starting it is refused as a parameter error.
        assertThat(message(alice, get("/mail/start/" + (b + 100)), null)).isEqualTo("请求参数错误，核对后再试");
        assertThat(call(alice, get("/mail/start/" + a), null)).isEqualTo(0);
        // The order of steps matters here. a is now the started config, so deleting it is refused.
        // After b is deleted, a is the last row, and deleting it is refused for a different
        // reason, which leaves one row.
        assertThat(message(alice, delete("/mail/" + a), null)).isEqualTo("邮箱正在使用中不能删除");
        assertThat(call(alice, delete("/mail/" + b), null)).isEqualTo(0);
        assertThat(message(alice, delete("/mail/" + a), null)).isEqualTo("程序运行中至少保留一条配置");
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM t_mail_config", Integer.class)).isEqualTo(1);

        // Each mail action logs through the mocked RemoteLogService. The captured titles show that
        // save, update, start and delete were each logged at least once.
        ArgumentCaptor<SysLogModel> logs = ArgumentCaptor.forClass(SysLogModel.class);
        verify(remoteLogService, atLeastOnce()).saveLog(logs.capture());
        assertThat(logs.getAllValues()).extracting(SysLogModel::getTitle).contains("保存邮箱", "更新邮箱", "启用邮箱", "删除邮箱");
    }

    @Test
    void mailGoesThroughTheStartedSenderToEveryRecipient() throws Exception {
        // The config points at GreenMail, and its username is expected as the from address once
        // the config is started.
        call(alice, post("/mail"), "{\"host\":\"127.0.0.1\",\"port\":" + greenMail.getSmtp().getPort()
                + ",\"username\":\"noreply@liankong.test\"}");
        long id = jdbcTemplate.queryForObject("SELECT id FROM t_mail_config", Long.class);
        assertThat(call(alice, get("/mail/start/" + id), null)).isEqualTo(0);

        assertThat(call(alice, post("/send/mail"), "{\"type\":\"MAIL_MSG\",\"to\":[\"bob@liankong.test\",\"carol@liankong.test\"],"
                + "\"title\":\"alice:分享文件给你\",\"content\":\"有新的资源分享，请登录链控平台查看\"}")).isEqualTo(0);

        // One message sent to two recipients is awaited as two received messages, one per
        // recipient, for up to 5 seconds.
        assertThat(greenMail.waitForIncomingEmail(5000, 2)).isTrue();
        for (MimeMessage mail : greenMail.getReceivedMessages()) {
            // Each delivered copy still lists both recipients in To, because the service sends a
            // single message.
            assertThat(mail.getRecipients(Message.RecipientType.TO)).extracting(Object::toString)
                    .containsExactly("bob@liankong.test", "carol@liankong.test");
            assertThat(mail.getFrom()[0].toString()).isEqualTo("noreply@liankong.test");
            assertThat(mail.getSubject()).isEqualTo("alice:分享文件给你");
            assertThat(mail.getContent()).isEqualTo("有新的资源分享，请登录链控平台查看");
        }
        // An empty recipient list is refused with code 1.
        assertThat(message(alice, post("/send/mail"), "{\"to\":[],\"title\":\"t\",\"content\":\"c\"}")).isEqualTo("收件人不能为空");
    }

    @Test
    void siteMessagesReachEachReceiverAndOnlyTheReceiverManagesThem() throws Exception {
        // bob appears twice in receiveId, but the service keeps one row per distinct receiver, so
        // bob and carol each get one copy of "first".
        assertThat(call(alice, post("/send/message"), "{\"type\":\"SITE_MSG_U\",\"senderId\":1,\"senderName\":\"alice\","
                + "\"receiveId\":[2,3,2],\"title\":\"first\",\"content\":\"first body\"}")).isEqualTo(0);
        assertThat(call(alice, post("/send/message"), "{\"type\":\"SITE_MSG_U\",\"senderId\":1,\"senderName\":\"alice\","
                + "\"receiveId\":[2],\"title\":\"second\",\"content\":\"second body\"}")).isEqualTo(0);
        // The empty list can break more than one constraint, and only the first reported error is
        // returned, so either text is accepted.
        assertThat(message(alice, post("/send/message"), "{\"senderId\":1,\"senderName\":\"alice\",\"receiveId\":[],"
                + "\"title\":\"t\",\"content\":\"c\"}")).isIn("收件人不能为空", "至少有一个收件人");

        // bob has "first" and "second". With pageSize 1 only "second" shows, still in state 0
        // because nothing has been pulled yet.
        String page = body(bob, post("/user/queryAll"), "{\"pageNum\":1,\"pageSize\":1}");
        assertThat((Integer) JsonPath.read(page, "$.data.total")).isEqualTo(2);
        assertThat((String) JsonPath.read(page, "$.data.records[0].title")).isEqualTo("second");
        assertThat((String) JsonPath.read(page, "$.data.records[0].senderName")).isEqualTo("alice");
        assertThat((Integer) JsonPath.read(page, "$.data.records[0].state")).isEqualTo(0);
        long second = ((Number) JsonPath.read(page, "$.data.records[0].id")).longValue();

        // Pull turns bob's state 0 rows into 1. carol's row stays 0 because pull touches only the
        // caller's messages.
        assertThat(call(bob, get("/user/pull"), null)).isEqualTo(0);
        assertThat(jdbcTemplate.queryForList("SELECT state FROM t_message WHERE receive_id = 2", Integer.class)).containsOnly(1);
        assertThat(jdbcTemplate.queryForList("SELECT state FROM t_message WHERE receive_id = 3", Integer.class)).containsExactly(0);

        // carol isn't the receiver of "second", so her update and delete match no row and are
        // refused.
        assertThat(message(carol, put("/user/" + second), null)).isEqualTo("请求参数错误，核对后再试");
        assertThat(message(carol, delete("/user/" + second), null)).isEqualTo("请求参数错误，核对后再试");
        assertThat(call(bob, put("/user/" + second), null)).isEqualTo(0);
        // After "second" is read, only "first" remains unread; its state 1 still counts as unread.
        String unread = body(bob, post("/user/queryUnread"), "{}");
        assertThat((Integer) JsonPath.read(unread, "$.data.total")).isEqualTo(1);
        assertThat((String) JsonPath.read(unread, "$.data.records[0].title")).isEqualTo("first");

        assertThat(call(bob, delete("/user/" + second), null)).isEqualTo(0);
        // Deleting removed only bob's row, so bob has "first" left and carol still has her own
        // copy.
        assertThat((Integer) JsonPath.read(body(bob, post("/user/queryAll"), "{}"), "$.data.total")).isEqualTo(1);
        assertThat((Integer) JsonPath.read(body(carol, post("/user/queryAll"), "{}"), "$.data.total")).isEqualTo(1);
    }

    /**
     * Adds the bearer token and, when json isn't null, the JSON body. The reply is decoded as
     * UTF-8 so the Chinese messages compare correctly.
     */
    private String body(String token, MockHttpServletRequestBuilder request, String json) throws Exception {
        request.header(HttpHeaders.AUTHORIZATION, "Bearer " + token);
        if (json != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(json);
        }
        return mockMvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * Returns the code field; 0 marks success in these tests.
     */
    private int call(String token, MockHttpServletRequestBuilder request, String json) throws Exception {
        return JsonPath.read(body(token, request, json), "$.code");
    }

    /**
     * Asserts code 1, the code of every refusal checked here, and returns the refusal message.
     */
    private String message(String token, MockHttpServletRequestBuilder request, String json) throws Exception {
        String response = body(token, request, json);
        assertThat((Integer) JsonPath.read(response, "$.code")).isEqualTo(1);
        return JsonPath.read(response, "$.message");
    }
}
