/*
 * Drives the policy service's /target endpoints through MockMvc and checks both the JSON answers
 * and raw database rows read with JdbcTemplate. Resources come from createAuthorization in the
 * shared support class. Targets are phone objects built by phone(). Each test draws fresh phone
 * numbers and resource values from unique(), so tests never match each other's rows. The tests
 * cover listing, per-target permission merges and removals, the batch endpoint's add, select,
 * update, delete and deleteAll modes, and which rows deleteAll leaves behind.
 */
package cn.synorix.liankong.policy;

import static cn.synorix.liankong.policy.ResourceControllerTest.permissions;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * /target: the targets of a resource.
 */
class AuthorizationTargetControllerTest extends PolicyTestSupport {

    /**
     * Used to change and count rows in the v1 schema directly, outside the endpoints.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The SQL must be a single count(*) so that queryForObject gets exactly one row and one
     * column. The args fill the ? placeholders in order.
     */
    private int count(String sql, Object... args) {
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }

    /**
     * extra is spliced in before the closing brace, so when it is not empty it must start with a
     * comma; phone("42", "") gives {"type":"phone","value":"42"}.
     */
    private static String phone(String value, String extra) {
        return "{\"type\":\"phone\",\"value\":\"" + value + "\"" + extra + "}";
    }

    @Test
    void listUpsertInfoResourcesAndDelete() throws Exception {
        String p1 = unique(), p2 = unique();
        long resourceId = createAuthorization(unique(), "{\"name\":\"print\",\"value\":\"1\"}", p1);

        postJson("/target/saveOrUpdate/" + resourceId, "[" + phone(p2, ",\"attrs\":{\"nick\":\"carol\"},\"permissions\":[{\"name\":\"print\",\"value\":\"5\"}]")
                + "," + phone(p1, ",\"permissions\":[{\"name\":\"readPage\",\"value\":\"3\"}]") + "]");

        // Both targets come back even though pageSize is 1; the assertion fixes that behaviour.
        assertEquals(2, postJson("/target/" + resourceId, "{\"pageNum\":1,\"pageSize\":1}").at("/data").size());

        JsonNode info = postJson("/target/" + resourceId + "/targetInfo", phone(p2, "")).at("/data");
        assertEquals("carol", info.at("/attrs/nick").asText());
        // p2's own print=5 is reported instead of the resource's print=1. p1 gets its own
        // readPage=3 first, followed by the resource-level print=1.
        assertEquals("print=5", permissions(info.at("/permissions")));
        assertEquals("readPage=3,print=1", permissions(postJson("/target/" + resourceId + "/targetInfo", phone(p1, "")).at("/data/permissions")));

        // Maps targets back to the resources that grant them; p2 is linked only to this resource.
        assertEquals(resourceId, postJson("/target/resources", "[" + phone(p2, "") + "]").at("/data/0/id").asLong());

        // Naming a permission removes only that permission from p1's link, so the resource-level
        // print=1 is all that remains.
        postJson("/target/delete/" + resourceId, "[" + phone(p1, ",\"permissions\":[{\"name\":\"readPage\"}]") + "]");
        assertEquals("print=1", permissions(postJson("/target/" + resourceId + "/targetInfo", phone(p1, "")).at("/data/permissions")));
        // With no permissions listed, the whole link of p2 is removed. Its targetInfo then answers
        // the not-found message, and the list shrinks to p1.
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
        // select returns, as a JSON array, those listed resource ids the targets are linked to.
        assertEquals("[" + r1 + "," + r2 + "]", postJson("/target/batchTarget", "{\"batchTypes\":\"select\",\"resourceIds\":["
                + r1 + "," + r2 + "]" + targets).at("/data").toString());

        // update touches r1 only, with the value rewritten from 1 to 4 by plain string
        // replacement.
        postJson("/target/batchTarget", "{\"batchTypes\":\"update\",\"resourceIds\":[" + r1 + "]"
                + targets.replace("\"value\":\"1\"", "\"value\":\"4\""));
        assertEquals("print=4", permissions(postJson("/target/" + r1 + "/targetInfo", phone(phone, "")).at("/data/permissions")));

        // Stripping the permissions from targets makes delete remove the whole link on r2. That is
        // why r2's targetInfo is not found and select afterwards yields only r1.
        postJson("/target/batchTarget", "{\"batchTypes\":\"delete\",\"resourceIds\":[" + r2 + "]" + targets.replace(",\"permissions\":[{\"name\":\"print\",\"value\":\"1\"}]", ""));
        assertEquals("未找到数据", postJson("/target/" + r2 + "/targetInfo", phone(phone, "")).at("/message").asText());
        assertEquals("[" + r1 + "]", postJson("/target/batchTarget", "{\"batchTypes\":\"select\",\"resourceIds\":["
                + r1 + "," + r2 + "]" + targets).at("/data").toString());

        // deleteAll needs no targets and removes the resource itself along with its target links.
        postJson("/target/batchTarget", "{\"batchTypes\":\"deleteAll\",\"resourceIds\":[" + r1 + "]}");
        assertEquals("未找到数据", getJson("/resource/" + r1).at("/message").asText());
        assertEquals(0, postJson("/target/" + r1, "{}").at("/data").size());
    }

    @Test
    void updateFindsTheTargetWhateverItsState() throws Exception {
        String phone = unique();
        long resourceId = createAuthorization(unique(), "", phone);
        jdbcTemplate.update("update v1.target set state = 1 where value = ?", phone);
        postJson("/target/saveOrUpdate/" + resourceId, "[" + phone(phone, "") + "]");
        assertEquals(1, count("select count(*) from v1.target where value = ? and state = 0", phone));
        assertEquals(1, count("select count(*) from v1.target where value = ?", phone));
    }

    @Test
    void deleteAllKeepsRowsOfOtherOwnerTypes() throws Exception {
        long resourceId = createAuthorization(unique(), "{\"name\":\"print\",\"value\":\"1\"}", unique());
        // The id of the single target_auth row joining the new resource to its one phone target.
        long link = jdbcTemplate.queryForObject("select id from v1.target_auth where authorization_id = ?", Long.class, resourceId);
        // Rows of other owners with the same ids: a link's permission and a target's attribute under
        // the resource id, a resource's permission under the link id; and the resource's own attribute.
        String insert = "insert into v1.permission (id, owner_id, owner_type, name) values (?, ?, ?, 'copy')";
        // unique() yields only digits from a long counter, so it parses as a fresh row id.
        jdbcTemplate.update(insert, Long.parseLong(unique()), resourceId, "TARGET");
        jdbcTemplate.update(insert, Long.parseLong(unique()), link, "RESOURCE");
        insert = "insert into v1.attribute (id, owner_id, owner_type, name) values (?, ?, ?, 'nick')";
        jdbcTemplate.update(insert, Long.parseLong(unique()), resourceId, "phone");
        jdbcTemplate.update(insert, Long.parseLong(unique()), resourceId, "File.ID");

        postJson("/target/batchTarget", "{\"batchTypes\":\"deleteAll\",\"resourceIds\":[" + resourceId + "]}");
        // Exactly two permission rows must remain under these ids: the two planted rows of other
        // owner types.
        assertEquals(2, count("select count(*) from v1.permission where owner_id in (?, ?)", resourceId, link));
        // string_agg joins the remaining owner types. Only the phone attribute survives; the
        // attribute owned by the File.ID resource is gone.
        assertEquals("phone", jdbcTemplate.queryForObject("select string_agg(owner_type, ',') from v1.attribute where owner_id = ?", String.class, resourceId));
    }
}
