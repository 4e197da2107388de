/*
 * Drives the share request endpoints through call, with every remote service mocked: checking and
 * subscribing to a share, reading or requesting a share by SMS code, and a document apply that its
 * owner lists and audits. Each test makes its rows with id(n) and share, stubs the remote answers
 * it needs, then checks the JSON answer, the arguments the mocks received (verify with argThat)
 * and the stored rows through jdbc or shareService. The service draws SMS codes itself, so smsCode
 * reads them back from the captured sends before they go into the next call.
 */
package cn.synorix.liankong.share;

import static cn.synorix.liankong.policy.types.ResourceAccessTypes.AUTH;
import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import cn.synorix.liankong.api.document.model.DocumentInfo;
import cn.synorix.liankong.db.share.entity.ShareEntity;
import cn.synorix.liankong.policy.types.BatchTypes;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.sms.form.SendForm;
import cn.synorix.sms.types.SMSTypeEnum;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class ShareRequestControllerTest extends ShareTestSupport {

    /** The code in the last SMS of that type. */
    private String smsCode(SMSTypeEnum type) {
        ArgumentCaptor<SendForm> form = ArgumentCaptor.forClass(SendForm.class);
        // atLeastOnce accepts any number of sends, and the captor keeps all of them in call order;
        // the verify fails if send was never called in this test, since @MockBean mocks are reset
        // after each test.
        verify(smsRestAPI, atLeastOnce()).send(form.capture());
        // reduce((a, b) -> b) keeps the last match, so after two sends of one type the newer code
        // wins; get throws NoSuchElementException when no send has that type.
        return form.getAllValues().stream().filter(f -> f.getSendType() == type).reduce((a, b) -> b).get().getSendParams().get("code");
    }

    /**
     * Before subscribing, the check answers code 0; after the subscription the select stub returns
     * the resource, so the same check answers the no-need-to-subscribe message.
     */
    @Test
    void subscribeCheckThenSubscribe() throws Exception {
        long subscriber = id(2), resourceId = id(501);
        ShareEntity share = share(id(1), null, id(11), resourceId);
        when(targetFeignService.batchTarget(any())).thenReturn(ok(Collections.emptyList()));

        assertThat(call(GET, "/share/request/subscribeCheck/" + share.getId(), subscriber, null).get("code").asInt()).isZero();
        verify(targetFeignService).batchTarget(argThat(b -> b.getBatchTypes() == BatchTypes.select && b.getTargets().size() == 2));
        call(POST, "/share/request/subscribe", subscriber, "{\"shareId\":" + share.getId() + ",\"targetType\":\"TARGET_ID\",\"targetValue\":\"" + subscriber + "\"}");
        verify(targetFeignService).batchTarget(argThat(b -> b.getBatchTypes() == BatchTypes.add && b.getResourceIds().contains(resourceId)));
        // This later stubbing wins for select batches only; other batch types still get the empty
        // list from the any() stub.
        when(targetFeignService.batchTarget(argThat(b -> b.getBatchTypes() == BatchTypes.select))).thenReturn(ok(Collections.singletonList(resourceId)));
        assertThat(call(GET, "/share/request/subscribeCheck/" + share.getId(), subscriber, null).get("message").asText()).isEqualTo("无需订阅");
    }

    @Test
    void smsCodeOfAGrantedPhoneOpensTheReaderAndOthersRequestWithTheirCode() throws Exception {
        long doc = id(11), granted = id(5);
        ShareEntity share = share(id(1), null, doc, id(501));
        stubReader();
        String request = "{\"phone\":\"%s\",\"shareId\":\"" + share.getId() + "\",\"documentId\":\"" + doc + "\"}";

        // 13900000005 is granted: a reading code and its number
        when(remoteUpmsService.getUserInfoByUserSocialCode("sms@13900000005")).thenReturn(ok(userInfo(user(granted, null))));
        // b != null guards the matcher: the later when(...checkAuthorization(argThat(...))) calls
        // the mock with a null argument, and Mockito runs the matchers already stubbed against it.
        when(authorizationFeignService.checkAuthorization(argThat(b -> b != null && "13900000005".equals(b.getTargets().get(0).getValue()))))
                .thenReturn(ok(Collections.singletonList(resource(id(501), doc, AUTH))));
        // The phone has a user and an AUTH resource on the document, so /code answers a number in
        // data and sends a SHARE_REQUEST_DEPUTY SMS carrying the reading code.
        String number = call(POST, "/share/request/code", null, String.format(request, "13900000005")).get("data").asText();
        String check = "{\"phone\":\"13900000005\",\"number\":\"" + number + "\",\"code\":\"%s\"}";
        assertThat(call(POST, "/share/request/reader/check", null, String.format(check, "x")).get("message").asText()).isEqualTo("阅读码不正确");
        String code = smsCode(SMSTypeEnum.SHARE_REQUEST_DEPUTY);
        assertThat(call(POST, "/share/request/reader/check", null, String.format(check, code)).get("data").asText()).isEqualTo(URL);
        // The reader gets the id of the user found for the phone and the document id, both as
        // strings.
        verify(readerRestAPI).readUrl(argThat(f -> String.valueOf(granted).equals(f.getUserId()) && String.valueOf(doc).equals(f.getFileId())));
        // no reading code for a document outside the share
        when(documentRestAPI.documentInfo(id(12))).thenReturn(ok(null));
        // documentInfo for id(12) answers with null data, and /code refuses with the
        // invalid-document message.
        String outside = "{\"phone\":\"13900000005\",\"shareId\":\"" + share.getId() + "\",\"documentId\":\"" + id(12) + "\"}";
        assertThat(call(POST, "/share/request/code", null, outside).get("message").asText()).isEqualTo("无效的文档");

        // 13900000006 (no user) is not: a verification code, then the request
        when(remoteUpmsService.getUserInfoByUserSocialCode("sms@13900000006")).thenReturn(ok(null));
        // With no AUTH resource for this phone, /code sends a SHARE_REQUEST SMS, the verification
        // code that create then needs.
        when(authorizationFeignService.checkAuthorization(argThat(b -> b != null && "13900000006".equals(b.getTargets().get(0).getValue()))))
                .thenReturn(ok(Collections.emptyList()));
        call(POST, "/share/request/code", null, String.format(request, "13900000006"));
        String create = "{\"phone\":\"13900000006\",\"shareId\":\"" + share.getId() + "\",\"code\":\"%s\"}";
        // A wrong verification code is refused and stores no row, which the count of two rows
        // below relies on.
        assertThat(call(POST, "/share/request/create", null, String.format(create, "x")).get("message").asText()).isEqualTo("验证码不正确");
        call(POST, "/share/request/create", null, String.format(create, smsCode(SMSTypeEnum.SHARE_REQUEST)));
        // a logged-in user asks for its own phone without a code
        call(POST, "/share/request/create", id(7), "{\"phone\":\"" + phone(id(7)) + "\",\"shareId\":\"" + share.getId() + "\"}");
        // Two rows: the SMS-verified request and the one from logged-in user id(7), whose own
        // phone needs no code; both are stored as TARGET_PHONE.
        assertThat(jdbc.queryForList("SELECT target_type FROM share_request WHERE share_id = ?", String.class, share.getId()))
                .containsExactly("TARGET_PHONE", "TARGET_PHONE");
    }

    /**
     * When telling the owner fails, the apply answers a non-zero code, deletes the authorization
     * it created and keeps no share for the owner.
     */
    @Test
    void documentApplyKeepsNothingWhenTheOwnerCannotBeTold() throws Exception {
        long owner = id(1), doc = id(11);
        when(authorizationFeignService.createAuthorization(any())).thenReturn(ok(Collections.singletonList(resource(id(701), doc, AUTH))));
        when(documentRestAPI.documentInfo(doc)).thenReturn(ok(new DocumentInfo()));
        // Every sendMsg throws, so the failure comes after the authorization exists.
        doThrow(new RuntimeException("message service down")).when(feignSendClient).sendMsg(any());
        assertThat(call(POST, "/share/request/document/apply", id(2), "{\"ownerId\":" + owner + ",\"docIds\":[" + doc + "]}").get("code").asInt()).isNotZero();
        verify(authorizationFeignService).deleteAuthorization(any());
        assertThat(shareService.lambdaQuery().eq(ShareEntity::getOwnerId, owner).count()).isZero();
    }

    @Test
    void documentApplyIsListedAndAuditedByTheOwner() throws Exception {
        long owner = id(1), requester = id(2), doc = id(11), resourceId = id(701);
        when(authorizationFeignService.createAuthorization(any())).thenReturn(ok(Collections.singletonList(resource(resourceId, doc, AUTH))));
        DocumentInfo document = new DocumentInfo();
        document.setName("plan.ofd");
        when(documentRestAPI.documentInfo(doc)).thenReturn(ok(document));
        call(POST, "/share/request/document/apply", requester, "{\"ownerId\":" + owner + ",\"docIds\":[" + doc + "]}");
        verify(feignSendClient).sendMsg(argThat(m -> m.getReceiveId().equals(Collections.singletonList(owner))));
        // The apply list nests total under data, while /share/request/list has it at the top
        // level.
        assertThat(call(POST, "/share/request/apply/list", requester, PAGE).at("/data/total").asLong()).isEqualTo(1);

        JsonNode requests = call(POST, "/share/request/list", owner, PAGE);
        assertThat(requests.get("total").asLong()).isEqualTo(1);
        assertThat(requests.at("/data/0/shareName").asText()).isEqualTo("plan.ofd");
        // The audit path ends with the result; 1 is the result whose message below reads as
        // approval, and 2 only shows that a second audit is refused.
        String audit = "/share/request/request/" + requests.at("/data/0/id").asLong() + "/";
        assertThat(call(GET, audit + 1, requester, null).get("message").asText()).isEqualTo("无审核权限");

        when(targetFeignService.batchTarget(any())).thenReturn(ok(Collections.emptyList()));
        UserModel requesterUser = user(requester, null);
        requesterUser.setPhoneNumber(phone(requester));
        // The audit looks up the requester to get the phone number that the end-of-request SMS
        // goes to.
        when(remoteUpmsService.getUserList(Collections.singletonList(requester))).thenReturn(ok(Collections.singletonList(requesterUser)));
        assertThat(call(GET, audit + 1, owner, null).get("code").asInt()).isZero();
        verify(targetFeignService).batchTarget(argThat(b -> b.getBatchTypes() == BatchTypes.update && b.getResourceIds().contains(resourceId)));
        verify(feignSendClient).sendMsg(argThat(m -> "阅读申请审核完成，申请通过".equals(m.getContent()) && m.getReceiveId().contains(requester)));
        verify(smsRestAPI).send(argThat(f -> f.getSendType() == SMSTypeEnum.SHARE_RQUEST_END && f.getPhoneNumbers().equals(Collections.singletonList(phone(requester)))));
        assertThat(jdbc.queryForObject("SELECT visible FROM share WHERE owner_id = ?", Boolean.class, owner)).isTrue();
        assertThat(call(GET, audit + 2, owner, null).get("message").asText()).isEqualTo("当前申请已审核");
    }
}
