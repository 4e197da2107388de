/*
 * Drives the share endpoints through `call`, with the policy, user, mail, document and reader
 * services mocked. It then checks the JSON code, message and data of each answer, the Feign calls
 * that went out and the rows left in the share tables. Each test seeds its own shares, either with
 * `share(...)` or by posting to `addShare`, and stubs only the remote answers its path needs.
 * Refusals are checked by the exact message text the service returns.
 */
package cn.synorix.liankong.share;

import static cn.synorix.liankong.policy.types.ResourceAccessTypes.AUTH;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import cn.synorix.liankong.api.document.model.DocumentInfo;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.share.entity.ShareEntity;
import cn.synorix.liankong.policy.model.Permission;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.model.Target;
import cn.synorix.liankong.policy.types.BatchTypes;
import cn.synorix.liankong.policy.types.ResourceAccessTypes;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.web.message.Response;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class ShareControllerTest extends ShareTestSupport {

    /**
     * Builds a policy Target holding a single permission. The mocked target service returns it as
     * a user's grant on a resource, and re-shares are then checked against it.
     */
    private static Target granted(String name, String value) {
        Permission permission = new Permission();
        permission.setName(name);
        permission.setValue(value);
        Target target = new Target();
        target.setPermissions(Collections.singletonList(permission));
        return target;
    }

    /**
     * `addShare` and `multiShare` put the new share's short url in `data`. The stored ShareEntity
     * is found by it, so columns the JSON answer does not carry (owner, parent, depth) can be
     * asserted.
     */
    private ShareEntity byUrl(JsonNode answer) {
        return shareService.lambdaQuery().eq(ShareEntity::getUrlShort, answer.get("data").asText()).one();
    }

    /**
     * Runs one share from alice to bob and carol, then a re-share by carol in three forms. One
     * stays inside her grant, one exceeds it and one hits a failing policy service.
     */
    @Test
    void addShareMailsTheTargetsAndReShareStaysWithinTheGrant() throws Exception {
        long alice = id(1), bob = id(2), carol = id(3), doc = id(11), resourceId = id(501);
        // Every `createAuthorization` call answers one AUTH resource for the document. Its id
        // (resourceId) is the key carol's grant lookup is stubbed on further down.
        when(authorizationFeignService.createAuthorization(any())).thenReturn(ok(Arrays.asList(resource(resourceId, doc, AUTH))));
        // bob is resolved by id and has an e-mail address. carol is resolved by the "sms@" plus
        // phone social code and has none, so only bob can be mailed.
        when(remoteUpmsService.getUserList(Collections.singletonList(bob))).thenReturn(ok(Collections.singletonList(user(bob, "bob@liankong.test"))));
        when(remoteUpmsService.getUserInfoByUserSocialCode("sms@" + phone(carol))).thenReturn(ok(userInfo(user(carol, null))));
        // `sendMail` is checked with a timeout, so it can run after the request returns. The
        // future captures `SecurityUtils.getUser()` at the moment it runs, and `get` waits up to 5
        // s for it.
        CompletableFuture<LiankongUser> mailSender = new CompletableFuture<>();
        when(feignSendClient.sendMail(any())).thenAnswer(invocation -> {
            mailSender.complete(SecurityUtils.getUser());
            return ok(null);
        });

        // alice grants print=2 on the document to bob by id and to carol by phone, in one request.
        ShareEntity parent = byUrl(call(POST, "/share/addShare", alice, "{\"name\":\"report\",\"accessType\":\"AUTH\",\"resources\":[{\"documentId\":" + doc
                + "}],\"permissions\":[{\"name\":\"print\",\"value\":\"2\"}],\"targets\":[{\"targetType\":\"TARGET_ID\",\"targetValue\":\"" + bob
                + "\"},{\"targetType\":\"TARGET_PHONE\",\"targetValue\":\"" + phone(carol) + "\"}]}"));
        assertThat(parent.getOwnerId()).isEqualTo(alice);
        // carol has no e-mail address: the mail goes to bob alone
        verify(feignSendClient, timeout(5000)).sendMail(argThat(mail -> Arrays.asList(mail.getTo()).equals(Collections.singletonList("bob@liankong.test"))));
        // the mail goes out as alice, so the call to the message service carries her token
        assertThat(mailSender.get(5, TimeUnit.SECONDS).getId()).isEqualTo(alice);

        // carol re-shares: her grant is found by her phone as TARGET_PHONE
        when(targetFeignService.getTargetByResourceId(eq(resourceId), argThat(t -> "TARGET_PHONE".equals(t.getType()) && phone(carol).equals(t.getValue()))))
                .thenReturn(ok(granted("print", "2")));
        // Restubbed so the re-share creates a separate resource, distinct from the parent's.
        when(authorizationFeignService.createAuthorization(any())).thenReturn(ok(Arrays.asList(resource(id(601), doc, AUTH))));
        // The %s is the print value carol asks for. Her grant is print=2, so 1 is within it and 3
        // is not.
        String reShare = "{\"name\":\"again\",\"parentId\":" + parent.getId() + ",\"accessType\":\"AUTH\",\"resources\":[{\"documentId\":" + doc
                + "}],\"permissions\":[{\"name\":\"print\",\"value\":\"%s\"}],\"targets\":[{\"targetType\":\"TARGET_PHONE\",\"targetValue\":\"13900000004\"}]}";
        // The child points at alice's share, sits one level down and takes its owner name from
        // carol's user record.
        ShareEntity child = byUrl(call(POST, "/share/multiShare", carol, String.format(reShare, "1")));
        assertThat(child.getParentId()).isEqualTo(parent.getId());
        assertThat(child.getDepth()).isEqualTo(1);
        assertThat(child.getOwnerName()).isEqualTo("user" + carol);
        // Asking print=3 against a grant of 2 is refused with this message.
        assertThat(call(POST, "/share/multiShare", carol, String.format(reShare, "3")).get("message").asText()).isEqualTo("当前用户没有权限发起授权");
        // the policy service fails: no re-share is kept
        Response<List<Resource>> failed = ok(null);
        failed.setCode(1);
        when(authorizationFeignService.createAuthorization(any())).thenReturn(failed);
        assertThat(call(POST, "/share/multiShare", carol, String.format(reShare, "1")).get("message").asText()).isEqualTo("授权服务不可用");
        // Of carol's three re-share attempts only the first left a row. The refused one and the
        // one the policy service failed left none.
        assertThat(shareService.lambdaQuery().eq(ShareEntity::getOwnerId, carol).count()).isEqualTo(1);
    }

    /**
     * Runs two re-shares of one parent. The first succeeds even though resolving targets for the
     * mail throws; the second fails at the policy service and must be undone.
     */
    @Test
    void addShareKeepsTheShareWhenTheMailFailsAndKeepsNothingWhenItFails() throws Exception {
        long alice = id(1), bob = id(2), doc = id(11);
        ShareEntity parent = share(alice, null, doc, id(501));
        String body = "{\"name\":\"r\",\"parentId\":" + parent.getId() + ",\"accessType\":\"AUTH\",\"resources\":[{\"documentId\":" + doc
                + "}],\"targets\":[{\"targetType\":\"TARGET_ID\",\"targetValue\":\"" + bob + "\"}]}";
        // Any user lookup throws, so the mail step fails for every call in this test.
        when(remoteUpmsService.getUserList(any())).thenThrow(new RuntimeException("user service down"));
        when(authorizationFeignService.createAuthorization(any())).thenReturn(ok(Arrays.asList(resource(id(502), doc, AUTH))));
        // Code 0 shows the mail failure does not fail or roll back the share.
        assertThat(call(POST, "/share/addShare", alice, body).get("code").asInt()).isZero();

        // Null data from the policy service is handled as a failure, answered with a general
        // error.
        when(authorizationFeignService.createAuthorization(any())).thenReturn(ok(null));
        assertThat(call(POST, "/share/addShare", alice, body).get("message").asText()).isEqualTo("系统故障，稍后再试");
        // The failed share's authorization is removed again through `deleteAuthorization`.
        verify(authorizationFeignService).deleteAuthorization(any());
        // The two rows are the seeded parent and the first re-share; the failed re-share left no
        // row.
        assertThat(shareService.lambdaQuery().eq(ShareEntity::getOwnerId, alice).count()).isEqualTo(2);
        // The parent's count is 1 after one kept child and one failed one, so the failed call did
        // not add to it.
        assertThat(shareService.getById(parent.getId()).getCount()).isEqualTo(1);
    }

    /**
     * Covers four operations in turn: paging of alice's own shares, shares granted to eve found by
     * her phone, the public detail by short url, and deletion, which only the owner may do.
     */
    @Test
    void listsPagedDetailByUrlAndDeleteByOwnerOnly() throws Exception {
        long alice = id(1), bob = id(2), eve = id(5);
        ShareEntity first = share(alice, null, id(11), id(501));
        share(alice, null, id(12), id(502));
        share(alice, null, id(13), id(503));

        // Three shares with pageSize 2 give total 3 but only 2 entries in `data`.
        JsonNode mine = call(POST, "/share/queryShareWithMe", alice, "{\"pageNum\":1,\"pageSize\":2}");
        assertThat(mine.get("total").asLong()).isEqualTo(3);
        assertThat(mine.get("data")).hasSize(2);
        // The matcher only answers when the first target's value is eve's phone. So the service
        // must look up grants by the caller's phone, and it gets resource 501 of the first share
        // back.
        when(targetFeignService.getResourcesByTarget(argThat(targets -> phone(eve).equals(targets.get(0).getValue()))))
                .thenReturn(ok(Collections.singletonList(resource(id(501), id(11), AUTH))));
        JsonNode toMe = call(POST, "/share/queryShareToMe", eve, PAGE);
        assertThat(toMe.get("total").asLong()).isEqualTo(1);
        assertThat(toMe.at("/data/0/id").asLong()).isEqualTo(first.getId());

        DocumentInfo document = new DocumentInfo();
        document.setName("a.pdf");
        when(documentRestAPI.documentInfo(id(11))).thenReturn(ok(document));
        // The detail is read with no user at all, and the document name is filled in from the
        // document service.
        assertThat(call(GET, "/share/" + first.getUrlShort() + "/detail", null, null).at("/data/resources/0/documentName").asText()).isEqualTo("a.pdf");

        // bob does not own the share, so the delete is refused before any call to the policy
        // service.
        assertThat(call(DELETE, "/share/" + first.getId(), bob, null).get("message").asText()).isEqualTo("无效的分享");
        when(targetFeignService.batchTarget(any())).thenReturn(ok(Collections.emptyList()));
        // The owner's delete succeeds. It must drop all targets of the share's resources
        // (`deleteAll` with 501) and remove its `share_resource_info` rows.
        assertThat(call(DELETE, "/share/" + first.getId(), alice, null).get("code").asInt()).isZero();
        verify(targetFeignService).batchTarget(argThat(b -> b.getBatchTypes() == BatchTypes.deleteAll && b.getResourceIds().contains(id(501))));
        assertThat(jdbc.queryForObject("SELECT count(*) FROM share_resource_info WHERE share_id = ?", Long.class, first.getId())).isZero();
    }

    /**
     * Lists the targets of a share with user names filled in, then adds and removes targets both
     * by share and directly by resource id.
     */
    @Test
    void targetsOfAShareAreListedWithNamesAddedAndRemoved() throws Exception {
        long alice = id(1), bob = id(2), resourceId = id(501);
        ShareEntity share = share(alice, null, id(11), resourceId);
        Target bobTarget = new Target();
        bobTarget.setType("TARGET_ID");
        bobTarget.setValue(String.valueOf(bob));
        // The one target on the share's resource is bob by id. The listing turns it into a name
        // through the user list.
        when(targetFeignService.getTargetListByResourceId(eq(resourceId), any())).thenReturn(ok(Collections.singletonList(bobTarget)));
        when(remoteUpmsService.getUserList(Collections.singletonList(bob))).thenReturn(ok(Collections.singletonList(user(bob, null))));
        when(targetFeignService.batchTarget(any())).thenReturn(ok(Collections.emptyList()));
        String targets = "[{\"type\":\"TARGET_PHONE\",\"value\":\"13900000004\"}]";

        assertThat(call(POST, "/share/" + share.getId() + "/list/targets", alice, PAGE).at("/data/0/attrs/name").asText()).isEqualTo("user" + bob);
        // Each change is tried first by bob and then by alice. `verify` below expects exactly one
        // add and one delete batch, so bob's refused attempts must not reach the policy service.
        for (String change : Arrays.asList("/add/targets", "/remove/targets")) {
            assertThat(call(POST, "/share/" + share.getId() + change, bob, targets).get("message").asText()).isEqualTo("无效的分享");
            assertThat(call(POST, "/share/" + share.getId() + change, alice, targets).get("code").asInt()).isZero();
        }
        verify(targetFeignService).batchTarget(argThat(b -> b.getBatchTypes() == BatchTypes.add && b.getResourceIds().contains(resourceId)));
        verify(targetFeignService).batchTarget(argThat(b -> b.getBatchTypes() == BatchTypes.delete && b.getResourceIds().contains(resourceId)));

        // The per-resource endpoints go straight to the target service with the resource id from
        // the path, without looking up a share.
        when(targetFeignService.saveOrUpdateTarget(eq(resourceId), any())).thenReturn(ok(null));
        when(targetFeignService.removeTargetByResourceId(eq(resourceId), any())).thenReturn(ok(null));
        assertThat(call(POST, "/share/query/target/" + resourceId, alice, PAGE).at("/data/0/value").asLong()).isEqualTo(bob);
        assertThat(call(POST, "/share/add/target/" + resourceId, alice, targets).get("code").asInt()).isZero();
        assertThat(call(DELETE, "/share/delete/target/" + resourceId, alice, targets).get("code").asInt()).isZero();
        // The DELETE body's targets reach `removeTargetByResourceId` unchanged.
        verify(targetFeignService).removeTargetByResourceId(eq(resourceId), argThat(t -> "13900000004".equals(t.get(0).getValue())));
    }

    /**
     * Covers reading tickets in two ways. `ticketValid` returns the reader's permission map, empty
     * for an unknown ticket, and `/file` streams the reader's PDF response back as it came.
     */
    @Test
    void readingTicketsAreCheckedAndOpenedThroughTheReader() throws Exception {
        when(readerRestAPI.permission("t1")).thenReturn(Collections.singletonMap("print", "2"));
        when(readerRestAPI.permission("t0")).thenReturn(Collections.emptyMap());
        assertThat(call(GET, "/share/ticketValid/t1", id(1), null).at("/data/print").asText()).isEqualTo("2");
        assertThat(call(GET, "/share/ticketValid/t0", id(1), null).at("/data")).isEmpty();

        // A Feign response needs its request set before `build()`. The Content-Disposition header
        // and the body are what the endpoint has to pass through.
        when(readerRestAPI.openPDF("t1")).thenReturn(feign.Response.builder().status(200)
                .request(feign.Request.create(feign.Request.HttpMethod.GET, "/openPDF", Collections.emptyMap(), null, StandardCharsets.UTF_8, null))
                .headers(Collections.singletonMap(HttpHeaders.CONTENT_DISPOSITION, Collections.singletonList("attachment;filename=t1.pdf")))
                .body("ofd bytes", StandardCharsets.UTF_8).build());
        // This goes through mvc directly, because the answer is the raw file body and not JSON.
        MockHttpServletResponse file = mvc.perform(MockMvcRequestBuilders.get("/share/ticketValid/t1/file")
                .header("Authorization", "Bearer " + token(id(1)))).andReturn().getResponse();
        assertThat(file.getContentAsString()).isEqualTo("ofd bytes");
        assertThat(file.getHeader(HttpHeaders.CONTENT_DISPOSITION)).isEqualTo("attachment;filename=t1.pdf");
    }

    /**
     * Builds a three-level chain alice → bob → id(3) on one document, then reads it by share and
     * by document.
     */
    @Test
    void shareChainOfAShareAndOfADocument() throws Exception {
        long alice = id(1), bob = id(2), doc = id(11);
        ShareEntity root = share(alice, null, doc, id(501));
        ShareEntity child = share(bob, root.getId(), doc, id(601));
        ShareEntity grandChild = share(id(3), child.getId(), doc, id(701));

        // Read from the root, the grandchild sits two `children` levels down.
        JsonNode chain = call(GET, "/share/shareChain?startId=" + root.getId(), alice, null);
        assertThat(chain.at("/data/children/0/children/0/shareId").asLong()).isEqualTo(grandChild.getId());
        // bob owns only the middle share, and is refused the chain that starts at alice's root.
        assertThat(call(GET, "/share/shareChain?startId=" + root.getId(), bob, null).get("message").asText()).isEqualTo("分享信息不存在");

        // the re-shares of the document hang under their parent, not as starts of alice's chain
        JsonNode byDocument = call(GET, "/share/chain/document/" + doc, alice, null);
        // The document's tree has a single top entry, alice's root share, and bob's share sits one
        // level below it.
        assertThat(byDocument.at("/data/children")).hasSize(1);
        assertThat(byDocument.at("/data/children/0/children/0/userName").asText()).isEqualTo("user" + bob);
        // id(4) has no share of the document, so no chain is returned.
        assertThat(call(GET, "/share/chain/document/" + doc, id(4), null).get("message").asText()).isEqualTo("分享信息不存在");
    }

    /**
     * Covers the three ways a reader URL is granted for one document: to a department member with
     * no extra data, to another user with the policy's permissions, and anonymously because the
     * resource is PUBLIC. Folder membership is then checked through `documentRootId`.
     */
    @Test
    void readerUrlByDepartmentByPolicyPermissionsAndAnonymouslyWhenPublic() throws Exception {
        long doc = id(11), resourceId = id(501), member = id(4), other = id(5);
        ShareEntity share = share(id(1), null, doc, resourceId);
        stubReader();
        DocumentInfo document = new DocumentInfo();
        // The document's department is stored under the attribute "bumen".
        document.setAttrs(Collections.singletonMap("bumen", 7));
        when(documentRestAPI.documentInfo(doc)).thenReturn(ok(document));
        GroupModel group = new GroupModel();
        group.setId(7L);
        // Only member belongs to group 7; other belongs to no group.
        when(remoteUpmsService.getGroupList(member)).thenReturn(ok(Collections.singletonList(group)));
        when(remoteUpmsService.getGroupList(other)).thenReturn(ok(Collections.emptyList()));
        // other's policy check returns a grant with print=1, and that grant is what ends up in the
        // reader data.
        Resource granted = resource(resourceId, doc, AUTH);
        granted.setTargets(Collections.singletonList(granted("print", "1")));
        when(authorizationFeignService.checkAuthorization(argThat(b -> b.getResourceIds().contains(resourceId)))).thenReturn(ok(Collections.singletonList(granted)));
        // The resource is reported PUBLIC, which is what lets the null reader through.
        when(resourceFeignService.getResourceByIds(Collections.singletonList(resourceId)))
                .thenReturn(ok(Collections.singletonList(resource(resourceId, doc, ResourceAccessTypes.PUBLIC))));
        String body = "{\"shareId\":" + share.getId() + ",\"documentId\":" + doc + "}";

        // member is in department 7 (a JSON number in the attributes); other gets the policy's permissions
        for (Long reader : Arrays.asList(member, other, null)) {
            // All three readers receive the stubbed reader URL.
            assertThat(call(POST, "/share/reader/url", reader, body).get("data").asText()).isEqualTo(URL);
        }
        // The department member gets no permission data at all.
        verify(readerRestAPI).readUrl(argThat(f -> String.valueOf(member).equals(f.getUserId()) && f.getData() == null));
        verify(readerRestAPI).readUrl(argThat(f -> String.valueOf(other).equals(f.getUserId())
                && Collections.singletonMap("print", "1").equals(f.getData().get("permissions"))));
        // The anonymous reader is passed to the reader service as user id "-1".
        verify(readerRestAPI).readUrl(argThat(f -> "-1".equals(f.getUserId())));
        // Three successful reader URL requests leave a `read_count` of 3 on the share's resource
        // row.
        assertThat(jdbc.queryForObject("SELECT read_count FROM share_resource_info WHERE share_id = ?", Integer.class, share.getId())).isEqualTo(3);

        // a file of the shared folder doc is read; a document outside it is not
        DocumentInfo inFolder = new DocumentInfo();
        // id(12)'s parent is the shared document, so it counts as inside the shared folder.
        inFolder.setParentId(doc);
        when(documentRestAPI.documentInfo(id(12))).thenReturn(ok(inFolder));
        // No document info for id(13), so it cannot be placed in the folder and is refused.
        when(documentRestAPI.documentInfo(id(13))).thenReturn(ok(null));
        String inRoot = "{\"shareId\":" + share.getId() + ",\"documentId\":%d,\"documentRootId\":" + doc + "}";
        assertThat(call(POST, "/share/reader/url", null, String.format(inRoot, id(12))).get("data").asText()).isEqualTo(URL);
        assertThat(call(POST, "/share/reader/url", null, String.format(inRoot, id(13))).get("message").asText()).isEqualTo("无效的文档");
    }
}
