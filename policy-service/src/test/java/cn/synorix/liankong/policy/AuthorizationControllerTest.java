/*
 * Drives the /auth and /target endpoints through postJson and checks both the JSON responses and
 * rows in the v1 schema, which it reads through JdbcTemplate. The tests cover access type on
 * public resources, creation, validation, resharing within the grantee's own permissions, and
 * deletion in both the default and the PHR modes. Phone numbers and resource values come from
 * unique(), which yields numeric strings, since one of them is parsed as an id below.
 */
package cn.synorix.liankong.policy;

import static cn.synorix.liankong.policy.ResourceControllerTest.permissions;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.synorix.liankong.policy.conf.ConfigServerType;
import cn.synorix.liankong.policy.types.EnumServerType;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * /auth: create, validate, delete and re-share.
 */
class AuthorizationControllerTest extends PolicyTestSupport {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ConfigServerType serverType;

    /**
     * Asks which of the given resources one phone target may use; the data array is empty when the
     * phone has no access.
     */
    private JsonNode validate(long resourceId, String phone) throws Exception {
        return postJson("/auth/validate", "{\"batchTypes\":\"check\",\"resourceIds\":[" + resourceId
                + "],\"targets\":[{\"type\":\"phone\",\"value\":\"" + phone + "\"}]}");
    }

    /**
     * Finds the target_auth link between a resource and the target with that phone value;
     * queryForObject throws if there is no such row or more than one.
     */
    private long linkId(long resourceId, String phone) {
        return jdbcTemplate.queryForObject("select a.id from v1.target_auth a join v1.target t on t.id = a.target_id"
                + " where a.authorization_id = ? and t.value = ?", Long.class, resourceId, phone);
    }

    /**
     * Counts by owner id alone, whatever the owner type, so the RESOURCE row inserted later is
     * counted as well.
     */
    private int permissionsOwnedBy(long ownerId) {
        return jdbcTemplate.queryForObject("select count(*) from v1.permission where owner_id = ?", Integer.class, ownerId);
    }

    @Test
    void publicResourceKeepsItsAccessType() throws Exception {
        String phone = unique();
        long resourceId = postJson("/auth/save", "{\"resources\":[{\"name\":\"doc.pdf\",\"type\":\"File.ID\",\"value\":\"" + unique()
                + "\",\"accessTypes\":\"PUBLIC\"}],\"permissions\":[{\"name\":\"print\",\"value\":\"1\"}],"
                + "\"targets\":[{\"type\":\"phone\",\"value\":\"" + phone + "\"}]}").at("/data/0/id").asLong();
        // A phone that was never linked still receives the PUBLIC resource along with its
        // permissions.
        JsonNode anyone = validate(resourceId, unique()).at("/data/0");
        assertEquals("PUBLIC", anyone.at("/accessTypes").asText());
        assertEquals("print=1", permissions(anyone.at("/permissions")));
        // The linked phone's resource list reports the same PUBLIC access type.
        assertEquals("PUBLIC", postJson("/target/resources", "[{\"type\":\"phone\",\"value\":\"" + phone + "\"}]").at("/data/0/accessTypes").asText());
    }

    @Test
    void createValidateReshareAndDelete() throws Exception {
        String p1 = unique(), p2 = unique(), p3 = unique();
        // Creates a resource granting print 2 to p1 and p2 and returns the resource id.
        long resourceId = createAuthorization(unique(), "{\"name\":\"print\",\"value\":\"2\"}", p1, p2);

        JsonNode granted = validate(resourceId, p1).at("/data/0/targets/0");
        assertEquals(p1, granted.at("/value").asText());
        assertEquals("2", granted.at("/permissions/0/value").asText());
        // A phone outside the targets gets no data.
        assertEquals(0, validate(resourceId, unique()).at("/data").size());

        // Reshares from p1's link id to p3 with print 1, which stays within p1's print 2.
        JsonNode reshared = postJson("/auth/" + granted.at("/id").asLong(), "{\"resources\":[{\"name\":\"doc.pdf\",\"type\":\"File.ID\",\"value\":\""
                + validate(resourceId, p1).at("/data/0/value").asText() + "\",\"accessTypes\":\"AUTH\"}],"
                + "\"permissions\":[{\"name\":\"print\",\"value\":\"1\"}],\"targets\":[{\"type\":\"phone\",\"value\":\"" + p3 + "\"}]}");
        assertEquals(0, reshared.at("/code").asInt());
        // The new resource returned by the reshare is usable by p3.
        assertEquals(p3, validate(reshared.at("/data/0/id").asLong(), p3).at("/data/0/targets/0/value").asText());

        // Link permissions, so deleting must reach permissions owned by links as well as by the resource.
        postJson("/target/saveOrUpdate/" + resourceId, "[{\"type\":\"phone\",\"value\":\"" + p1 + "\",\"permissions\":[{\"name\":\"copy\",\"value\":\"1\"}]},"
                + "{\"type\":\"phone\",\"value\":\"" + p2 + "\",\"permissions\":[{\"name\":\"copy\",\"value\":\"1\"}]}]");
        long link1 = linkId(resourceId, p1), link2 = linkId(resourceId, p2);

        // Naming p2 removes only p2's link and its copy permission, while p1's copy permission
        // stays.
        postJson("/auth/delete", "{\"resources\":[{\"id\":" + resourceId + "}],\"targets\":[{\"type\":\"phone\",\"value\":\"" + p2 + "\"}]}");
        assertEquals(0, validate(resourceId, p2).at("/data").size());
        assertEquals(0, permissionsOwnedBy(link2));
        assertEquals(1, permissionsOwnedBy(link1));

        // With no targets named, every link goes, together with the link permissions and the
        // resource's own permissions.
        postJson("/auth/delete", "{\"resources\":[{\"id\":" + resourceId + "}]}");
        assertEquals(0, validate(resourceId, p1).at("/data").size());
        assertEquals(0, permissionsOwnedBy(link1));
        assertEquals(0, permissionsOwnedBy(resourceId));
    }

    @Test
    void reshareStaysWithinTheGranteesPermissions() throws Exception {
        String grantee = unique(), value = unique();
        long resourceId = createAuthorization(value, "{\"name\":\"print\",\"value\":\"2\"},{\"name\":\"readPage\",\"value\":\"1-10\"},"
                + "{\"name\":\"editType\",\"value\":\"a,b\"},{\"name\":\"expirationDate\",\"value\":\"2030-01-01T00:00:00Z\"}", grantee);
        long targetId = validate(resourceId, grantee).at("/data/0/targets/0/id").asLong();
        String share = "/auth/" + targetId;
        String head = "{\"resources\":[{\"name\":\"doc.pdf\",\"type\":\"File.ID\",\"value\":\"" + value
                + "\",\"accessTypes\":\"AUTH\"}],\"targets\":[{\"type\":\"phone\",\"value\":\"" + unique() + "\"}],\"permissions\":";

        // Each case asks for more than the grantee holds: print 3 against 2, pages 9-11 outside
        // 1-10, editType c outside a,b, and a later expiry date. Download was never granted at
        // all, so it fails with a different message.
        String[][] refused = {
                {"[{\"name\":\"print\",\"value\":\"3\"}]", "当前用户没有权限发起授权操作"},
                {"[{\"name\":\"readPage\",\"value\":\"9-11\"}]", "当前用户没有权限发起授权操作"},
                {"[{\"name\":\"editType\",\"value\":\"a,c\"}]", "当前用户没有权限发起授权操作"},
                {"[{\"name\":\"expirationDate\",\"value\":\"2031-01-01T00:00:00Z\"}]", "当前用户没有权限发起授权操作"},
                {"[{\"name\":\"download\",\"value\":\"1\"}]", "权限未找到"}};
        for (String[] c : refused) {
            JsonNode response = postJson(share, head + c[0] + "}");
            assertEquals(1, response.at("/code").asInt(), c[0]);
            assertEquals(c[1], response.at("/message").asText(), c[0]);
        }
        // Each value is equal to or inside the grant: the same print, pages 2 and 4-5 within 1-10,
        // a subset of a,b, and an earlier expiry.
        JsonNode within = postJson(share, head + "[{\"name\":\"print\",\"value\":\"2\"},{\"name\":\"readPage\",\"value\":\"2,4-5\"},"
                + "{\"name\":\"editType\",\"value\":\"a\"},{\"name\":\"expirationDate\",\"value\":\"2029-01-01T00:00:00Z\"}]}");
        assertEquals(0, within.at("/code").asInt());

        // An id one past the grantee's link is expected to match no link.
        JsonNode unknownTarget = postJson("/auth/" + (targetId + 1), head + "[]}");
        assertEquals("未找到数据", unknownTarget.at("/message").asText());
        // An empty resources list is rejected with code 1.
        JsonNode noResources = postJson("/auth/save", "{\"resources\":[]}");
        assertEquals(1, noResources.at("/code").asInt());
    }

    @Test
    void lightModeDeletesOnlyTheNamedPermission() throws Exception {
        // serverType is a shared bean, so PHR mode is switched on only for this test and LK is
        // restored in finally; otherwise later tests would run in PHR mode.
        serverType.setName(EnumServerType.PHR);
        try {
            String phone = unique(), value = unique();
            long resourceId = createAuthorization(value, "{\"name\":\"print\",\"value\":\"2\"}", phone);
            postJson("/target/saveOrUpdate/" + resourceId, "[{\"type\":\"phone\",\"value\":\"" + phone
                    + "\",\"permissions\":[{\"name\":\"copy\",\"value\":\"1\"},{\"name\":\"edit\",\"value\":\"1\"}]}]");
            String resource = "\"resources\":[{\"name\":\"doc.pdf\",\"type\":\"File.ID\",\"value\":\"" + value + "\"}]";

            String deleteCopy = "{" + resource + ",\"targets\":[{\"type\":\"phone\",\"value\":\"" + phone
                    + "\"}],\"permissions\":[{\"name\":\"copy\"}]}";
            postJson("/auth/delete", deleteCopy);
            // Only copy is gone: the link keeps edit, and print comes from the resource.
            assertEquals("edit,print", names(validate(resourceId, phone).at("/data/0/targets/0/permissions")));
            // A resource's permission whose owner id equals the link id is not the link's.
            long link = linkId(resourceId, phone);
            jdbcTemplate.update("insert into v1.permission (id, owner_id, owner_type, name) values (?, ?, 'RESOURCE', 'copy')", Long.parseLong(unique()), link);
            postJson("/auth/delete", deleteCopy);
            // The link's edit row and the inserted RESOURCE copy row both survive, so the count is
            // 2.
            assertEquals(2, permissionsOwnedBy(link));

            // A delete that names only the resource removes every link and the resource's own
            // permissions.
            postJson("/auth/delete", "{" + resource + "}");
            assertEquals(0, validate(resourceId, phone).at("/data").size());
            assertEquals(0, permissionsOwnedBy(resourceId));
        } finally {
            serverType.setName(EnumServerType.LK);
        }
    }

    /**
     * Joins permission names with commas in response order, with no leading comma.
     */
    private static String names(JsonNode permissions) {
        StringBuilder names = new StringBuilder();
        permissions.forEach(p -> names.append(names.length() == 0 ? "" : ",").append(p.at("/name").asText()));
        return names.toString();
    }
}
