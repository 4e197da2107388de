package cn.synorix.liankong.policy;

import static cn.synorix.liankong.policy.ResourceControllerTest.permissions;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * /target: the targets of a resource.
 */
class AuthorizationTargetControllerTest extends PolicyTestSupport {

    private static String phone(String value, String extra) {
        return "{\"type\":\"phone\",\"value\":\"" + value + "\"" + extra + "}";
    }

    @Test
    void listUpsertInfoResourcesAndDelete() throws Exception {
        String p1 = unique(), p2 = unique();
        long resourceId = createAuthorization(unique(), "{\"name\":\"print\",\"value\":\"1\"}", p1);

        postJson("/target/saveOrUpdate/" + resourceId, "[" + phone(p2, ",\"attrs\":{\"nick\":\"carol\"},\"permissions\":[{\"name\":\"print\",\"value\":\"5\"}]")
                + "," + phone(p1, ",\"permissions\":[{\"name\":\"readPage\",\"value\":\"3\"}]") + "]");

        assertEquals(2, postJson("/target/" + resourceId, "{\"pageNum\":1,\"pageSize\":1}").at("/data").size());

        JsonNode info = postJson("/target/" + resourceId + "/targetInfo", phone(p2, "")).at("/data");
        assertEquals("carol", info.at("/attrs/nick").asText());
        assertEquals("print=5", permissions(info.at("/permissions")));
        assertEquals("readPage=3,print=1", permissions(postJson("/target/" + resourceId + "/targetInfo", phone(p1, "")).at("/data/permissions")));

        assertEquals(resourceId, postJson("/target/resources", "[" + phone(p2, "") + "]").at("/data/0/id").asLong());

        postJson("/target/delete/" + resourceId, "[" + phone(p1, ",\"permissions\":[{\"name\":\"readPage\"}]") + "]");
        assertEquals("print=1", permissions(postJson("/target/" + resourceId + "/targetInfo", phone(p1, "")).at("/data/permissions")));
        postJson("/target/delete/" + resourceId, "[" + phone(p2, "") + "]");
        assertEquals("未找到数据", postJson("/target/" + resourceId + "/targetInfo", phone(p2, "")).at("/message").asText());
        assertEquals(1, postJson("/target/" + resourceId, "{}").at("/data").size());
    }

    @Test
    void batchOperations() throws Exception {
        String phone = unique();
        long r1 = createAuthorization(unique(), "");
        long r2 = createAuthorization(unique(), "");
        String targets = ",\"targets\":[" + phone(phone, ",\"permissions\":[{\"name\":\"print\",\"value\":\"1\"}]") + "]}";

        postJson("/target/batchTarget", "{\"batchTypes\":\"add\",\"resourceIds\":[" + r1 + "," + r2 + "]" + targets);
        assertEquals("[" + r1 + "," + r2 + "]", postJson("/target/batchTarget", "{\"batchTypes\":\"select\",\"resourceIds\":["
                + r1 + "," + r2 + "]" + targets).at("/data").toString());

        postJson("/target/batchTarget", "{\"batchTypes\":\"update\",\"resourceIds\":[" + r1 + "]"
                + targets.replace("\"value\":\"1\"", "\"value\":\"4\""));
        assertEquals("print=4", permissions(postJson("/target/" + r1 + "/targetInfo", phone(phone, "")).at("/data/permissions")));

        postJson("/target/batchTarget", "{\"batchTypes\":\"delete\",\"resourceIds\":[" + r2 + "]" + targets.replace(",\"permissions\":[{\"name\":\"print\",\"value\":\"1\"}]", ""));
        assertEquals("未找到数据", postJson("/target/" + r2 + "/targetInfo", phone(phone, "")).at("/message").asText());

        postJson("/target/batchTarget", "{\"batchTypes\":\"deleteAll\",\"resourceIds\":[" + r1 + "]}");
        assertEquals("未找到数据", getJson("/resource/" + r1).at("/message").asText());
        assertEquals(0, postJson("/target/" + r1, "{}").at("/data").size());
    }
}
