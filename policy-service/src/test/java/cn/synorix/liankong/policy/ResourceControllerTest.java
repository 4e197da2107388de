/*
 * Exercises /resource lookups, updates and deletes on one AUTH resource created through the
 * support class. It also checks that a target's info follows changes to the resource's
 * permissions. permissions() flattens a permission array to text and is shared with the target
 * tests.
 */
package cn.synorix.liankong.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * /resource: lookups and maintenance.
 */
class ResourceControllerTest extends PolicyTestSupport {

    @Test
    void lookupUpdateAndDelete() throws Exception {
        String phone = unique();
        // One phone target with print=2, which targetInfo initially reports.
        long resourceId = createAuthorization(unique(), "{\"name\":\"print\",\"value\":\"2\"}", phone);
        String targetInfo = "/target/" + resourceId + "/targetInfo";
        String target = "{\"type\":\"phone\",\"value\":\"" + phone + "\"}";

        assertTrue(getJson("/resource/authId/" + resourceId).at("/data").asLong() > 0);
        assertEquals("AUTH", postJson("/resource/ids", "[" + resourceId + "]").at("/data/0/accessTypes").asText());
        assertEquals("2", postJson(targetInfo, target).at("/data/permissions/0/value").asText());

        // Sets the attribute pages to 12, changes print from 2 to 0, and adds copy=1.
        postJson("/resource/saveOrUpdate", "[{\"id\":" + resourceId + ",\"attrs\":{\"pages\":12},"
                + "\"permissions\":[{\"name\":\"print\",\"value\":\"0\"},{\"name\":\"copy\",\"value\":\"1\"}]}]");
        JsonNode resource = getJson("/resource/" + resourceId).at("/data");
        assertEquals("12", resource.at("/attrs/pages").asText());
        assertEquals("print=0,copy=1", permissions(resource.at("/permissions")));
        // The grantee's cached view follows the resource's permissions.
        assertEquals("print=0,copy=1", permissions(postJson(targetInfo, target).at("/data/permissions")));

        // Naming only copy removes just that permission and keeps print=0.
        postJson("/resource/delete", "[{\"id\":" + resourceId + ",\"permissions\":[{\"name\":\"copy\"}]}]");
        assertEquals("print=0", permissions(getJson("/resource/" + resourceId).at("/data/permissions")));

        // An entry with no permissions removes the resource, after which both the resource lookup
        // and the authId lookup answer the not-found message.
        postJson("/resource/delete", "[{\"id\":" + resourceId + "}]");
        assertEquals("未找到数据", getJson("/resource/" + resourceId).at("/message").asText());
        assertEquals("未找到数据", getJson("/resource/authId/" + resourceId).at("/message").asText());
    }

    /**
     * Joins name=value pairs with commas in array order, e.g. [{print,0},{copy,1}] gives
     * "print=0,copy=1". An empty array gives "", and a missing value reads as "" through Jackson's
     * missing node.
     */
    static String permissions(JsonNode permissions) {
        StringBuilder text = new StringBuilder();
        permissions.forEach(p -> text.append(text.length() == 0 ? "" : ",")
                .append(p.at("/name").asText()).append('=').append(p.at("/value").asText()));
        return text.toString();
    }
}
