/*
 * Base class for the policy service's integration tests. It boots the full Spring context with
 * MockMvc, sends requests, and parses every answer into a Jackson tree whatever its status. It
 * also creates AUTH resources through /auth/save. Subclasses share one static counter behind
 * unique(), so values never repeat within a JVM.
 */
package cn.synorix.liankong.policy;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The policy service on the local PostgreSQL and Redis; every test uses values of its own.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class PolicyTestSupport {

    /**
     * Seeded with the current time in milliseconds times 1000. A later run therefore starts above
     * an earlier one's values unless that run drew more than 1000 values per millisecond elapsed
     * between them.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() * 1000);

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected ObjectMapper objectMapper;

    protected static String unique() {
        // The atomic increment gives each caller a distinct value even under parallel tests. The
        // result is decimal digits only, which tests also parse as long ids.
        return String.valueOf(SEQ.incrementAndGet());
    }

    protected JsonNode postJson(String url, String body) throws Exception {
        // The status code is not checked, so error answers are parsed too; that is how tests read
        // /message.
        return read(mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body)));
    }

    protected JsonNode getJson(String url) throws Exception {
        return read(mvc.perform(get(url)));
    }

    private JsonNode read(ResultActions result) throws Exception {
        // Decoded as UTF-8 so that non-ASCII messages compare equal to the expected strings.
        return objectMapper.readTree(result.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * POST /auth/save of one AUTH resource with the given permissions and phone targets; returns
     * the resource id.
     */
    protected long createAuthorization(String resourceValue, String permissions, String... phones) throws Exception {
        // Phone objects are joined with commas; with no phones the targets array stays empty.
        StringBuilder targets = new StringBuilder();
        for (String phone : phones) {
            targets.append(targets.length() == 0 ? "" : ",").append("{\"type\":\"phone\",\"value\":\"").append(phone).append("\"}");
        }
        // permissions is spliced raw into the array, so it must be zero or more JSON permission
        // objects, with "" meaning none.
        JsonNode response = postJson("/auth/save", "{\"resources\":[{\"name\":\"doc.pdf\",\"type\":\"File.ID\",\"value\":\""
                + resourceValue + "\",\"accessTypes\":\"AUTH\"}],\"permissions\":[" + permissions + "],\"targets\":[" + targets + "]}");
        // The id of the first resource in the answer; asLong yields 0 if the path is missing.
        return response.at("/data/0/id").asLong();
    }
}
