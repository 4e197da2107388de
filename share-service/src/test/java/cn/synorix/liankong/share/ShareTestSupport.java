/*
 * Base class for the share-service tests: it starts the whole application with MockMvc, replaces
 * each remote client with a Mockito mock, and gives every test its own block of 1000 ids. newIds
 * takes the block before each test, id(n) hands out ids from it, and after each test removeRows
 * deletes the shares owned by an id of the block, together with their request and resource rows.
 * The other helpers build entities, tokens, remote answers and the MockMvc call whose JSON the
 * tests assert on.
 */
package cn.synorix.liankong.share;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;

import cn.synorix.liankong.api.document.client.DocumentRestAPI;
import cn.synorix.liankong.api.reader.client.ReaderRestAPI;
import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.api.user.RemoteUpmsService;
import cn.synorix.liankong.common.security.TestTokens;
import cn.synorix.liankong.db.share.entity.ShareEntity;
import cn.synorix.liankong.db.share.entity.ShareResourceInfoEntity;
import cn.synorix.liankong.msg.client.FeignSendClient;
import cn.synorix.liankong.policy.client.AuthorizationFeignService;
import cn.synorix.liankong.policy.client.ResourceFeignService;
import cn.synorix.liankong.policy.client.TargetFeignService;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.types.ResourceAccessTypes;
import cn.synorix.liankong.share.service.ShareResourceInfoService;
import cn.synorix.liankong.share.service.ShareService;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.sms.api.SMSRestAPI;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The share service on the local PostgreSQL and Redis, on a real port (for the STOMP client), with
 * the other programs' Feign clients mocked. Each test uses ids of its own.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class ShareTestSupport {

    /**
     * Ticket URL that stubReader makes readUrl return and that tests expect as the answer data.
     */
    protected static final String URL = "http://127.0.0.1:8104/testreader/index.html?ticket=t";
    /**
     * Body for list endpoints: first page, ten rows.
     */
    protected static final String PAGE = "{\"pageNum\":1,\"pageSize\":10}";

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected ObjectMapper objectMapper;
    @Autowired
    protected RedisConnectionFactory redisConnectionFactory;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected ShareService shareService;
    @Autowired
    protected ShareResourceInfoService shareResourceInfoService;

    @MockBean
    protected AuthorizationFeignService authorizationFeignService;
    @MockBean
    protected TargetFeignService targetFeignService;
    @MockBean
    protected ResourceFeignService resourceFeignService;
    @MockBean
    protected DocumentRestAPI documentRestAPI;
    @MockBean
    protected ReaderRestAPI readerRestAPI;
    @MockBean
    protected RemoteUpmsService remoteUpmsService;
    @MockBean
    protected RemoteLogService remoteLogService;
    @MockBean
    protected FeignSendClient feignSendClient;
    @MockBean
    protected SMSRestAPI smsRestAPI;

    /**
     * Seeded with the current milliseconds times 1000, so runs started at different times draw
     * from different ranges, still far below Long.MAX_VALUE; being static, it is shared by all
     * test classes in the JVM.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() * 1000);

    private long base;

    @BeforeEach
    void newIds() {
        // addAndGet returns the new value, so consecutive tests get bases 1000 apart and their ids
        // base..base+999 never overlap.
        base = SEQ.addAndGet(1000);
    }

    @AfterEach
    void removeRows() {
        // Requests and resource rows are deleted before their shares, while the subquery can still
        // find them; only shares owned by an id of this block are removed.
        String shares = "SELECT id FROM share WHERE owner_id BETWEEN ? AND ?";
        jdbc.update("DELETE FROM share_request WHERE share_id IN (" + shares + ")", base, base + 999);
        jdbc.update("DELETE FROM share_resource_info WHERE share_id IN (" + shares + ")", base, base + 999);
        jdbc.update("DELETE FROM share WHERE owner_id BETWEEN ? AND ?", base, base + 999);
    }

    /** The n-th id of this test (users, documents, resources), so tests never meet other rows. */
    protected long id(int n) {
        // n must stay within 0..999 to stay inside the cleaned block and apart from the next
        // test's ids.
        return base + n;
    }

    /** The phone number that {@link #token} gives the user. */
    protected static String phone(long userId) {
        // The id is appended to 1380000, so id 42 gives 138000042; test ids give much longer
        // strings.
        return "1380000" + userId;
    }

    /** Bearer token of user {id} (phone 1380000{id}). */
    protected String token(long userId) {
        // Issued with user name "user" plus the id, the same name that user() and share() use.
        return TestTokens.issue(redisConnectionFactory, userId, "user" + userId);
    }

    /** Calls url as user (null: anonymous) with an optional JSON body and reads the answer. */
    protected JsonNode call(HttpMethod method, String url, Long user, String body) throws Exception {
        MockHttpServletRequestBuilder builder = request(method, url);
        // A null user sends no Authorization header, which is how the tests act as anonymous
        // callers.
        if (user != null) {
            builder.header("Authorization", "Bearer " + token(user));
        }
        if (body != null) {
            builder.contentType(MediaType.APPLICATION_JSON).content(body);
        }
        // The status is not checked, so error answers are parsed too and tests read their code and
        // message; UTF-8 decoding lets the Chinese messages compare equal.
        String content = mvc.perform(builder).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return objectMapper.readTree(content);
    }

    /** A visible share of owner with one resource row (documentId, resourceId). */
    protected ShareEntity share(long owner, Long parentId, long documentId, long resourceId) {
        // urlShort is a random UUID without dashes (32 hex characters); depth is 0 for a root
        // share and 1 when parentId is set.
        ShareEntity share = new ShareEntity().setOwnerId(owner).setOwnerName("user" + owner)
                .setUrlShort(UUID.randomUUID().toString().replace("-", "")).setCreateDate(LocalDateTime.now())
                .setName("share of " + owner).setParentId(parentId).setCount(0).setState(0)
                .setDepth(parentId == null ? 0 : 1).setVisible(true);
        shareService.save(share);
        // The resource row is saved after the share because it needs the id that save gave the
        // share.
        shareResourceInfoService.save(ShareResourceInfoEntity.builder().shareId(share.getId()).documentId(documentId)
                .resourceId(resourceId).readCount(0).downloadCount(0).state(0).build());
        return share;
    }

    protected void stubReader() {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", 0);
        answer.put("url", URL);
        // Every readUrl call answers code 0 with URL.
        when(readerRestAPI.readUrl(any())).thenReturn(answer);
    }

    protected static Resource resource(long id, long documentId, ResourceAccessTypes accessTypes) {
        Resource resource = new Resource();
        resource.setId(id);
        // Stored as the document id in text form.
        resource.setValue(String.valueOf(documentId));
        resource.setAccessTypes(accessTypes);
        return resource;
    }

    protected static UserModel user(long id, String email) {
        UserModel user = new UserModel();
        user.setId(id);
        user.setName("user" + id);
        user.setEmailAddress(email);
        return user;
    }

    protected static UserInfo userInfo(UserModel user) {
        UserInfo info = new UserInfo();
        info.setUser(user);
        return info;
    }

    protected static <T> Response<T> ok(T data) {
        Response<T> response = new Response<>();
        // Only data is set; the other Response fields keep their defaults.
        response.setData(data);
        return response;
    }
}
