/*
 * Runs the QR share flows against a running server: tickets and codes are made over HTTP, and the
 * pushes they trigger are received on a STOMP WebSocket subscription. The flows are share-before,
 * where viewers scan the owner's ticket and the owner is told of each scan, and share-after, where
 * the owner uses the viewer's key and the viewer is pushed the reading ticket. The third is the QR
 * audit, where the owner grants a requester and the requester is pushed a read key. Each test
 * subscribes before the call that pushes, so that no message is missed.
 */
package cn.synorix.liankong.share;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.db.share.entity.ShareEntity;
import cn.synorix.liankong.policy.types.BatchTypes;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpMethod;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

/**
 * The QR flows, with a STOMP client subscribed to the user destination that each push goes to.
 */
class ShareQuickTest extends ShareTestSupport {

    /**
     * The port the running server actually listens on, needed to build the ws URL.
     */
    @LocalServerPort
    private int port;

    /**
     * Makes the reader service answer URL for every test here.
     */
    @BeforeEach
    void reader() {
        stubReader();
    }

    /** Connects as user (the Bearer token names the STOMP user) and collects what /user/{destination} gets. */
    private BlockingQueue<JsonNode> subscribe(long user, String destination) throws Exception {
        // The Jackson converter lets each frame be read as a JsonNode, as `getPayloadType` asks.
        WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        client.setMessageConverter(new MappingJackson2MessageConverter());
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        headers.add("Authorization", "Bearer " + token(user));
        // Blocks up to 10 s for the STOMP CONNECT to finish; the empty handler ignores session
        // events.
        StompSession session = client.connect("ws://127.0.0.1:" + port + "/ws", headers, new StompSessionHandlerAdapter() {
        }).get(10, TimeUnit.SECONDS);
        BlockingQueue<JsonNode> queue = new LinkedBlockingQueue<>();
        // A "/user/" destination is resolved for the connected user only, so this queue only
        // receives pushes meant for that user.
        session.subscribe("/user/" + destination, new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders headers) {
                return JsonNode.class;
            }

            @Override
            public void handleFrame(StompHeaders headers, Object payload) {
                queue.add((JsonNode) payload);
            }
        });
        Thread.sleep(500); // the subscription reaches the broker asynchronously
        return queue;
    }

    /**
     * Waits up to 10 s for the next push and fails with "push" if none arrives.
     */
    private JsonNode next(BlockingQueue<JsonNode> queue) throws Exception {
        JsonNode message = queue.poll(10, TimeUnit.SECONDS);
        assertThat(message).as("push").isNotNull();
        return message;
    }

    /**
     * The owner publishes a ticket for one document. A viewer who scans it gets the document ids,
     * and the owner is pushed that viewer's id. Only users who scanned may read, and closing the
     * ticket pushes "close" to the owner.
     */
    @Test
    void shareBeforeNotifiesTheOwnerOfEachScanAndOnlyScannersRead() throws Exception {
        long owner = id(1), viewer = id(2), doc = id(11);
        BlockingQueue<JsonNode> owners = subscribe(owner, "share_code_before");
        // The body is a JSON array of document ids; `data` is the ticket.
        String ticket = call(HttpMethod.POST, "/share/quickShareBefore", owner, "[" + doc + "]").get("data").asText();
        String read = "/share/scanTicket/" + ticket + "/reader/";

        assertThat(call(HttpMethod.GET, "/share/scanTicket/" + ticket, viewer, null).at("/data/0").asLong()).isEqualTo(doc);
        assertThat(next(owners).get("data").asLong()).isEqualTo(viewer);

        assertThat(call(HttpMethod.POST, read + doc, viewer, null).get("data").asText()).isEqualTo(URL);
        // id(3) never scanned the ticket, so the reader is refused.
        assertThat(call(HttpMethod.POST, read + doc, id(3), null).get("message").asText()).isEqualTo("无阅读权限");

        // The ticket's user list holds the viewer who scanned it.
        assertThat(call(HttpMethod.GET, "/share/" + ticket + "/user", owner, null).at("/data/0").asLong()).isEqualTo(viewer);
        call(HttpMethod.GET, "/share/close/" + ticket, owner, null);
        assertThat(next(owners).get("data").asText()).isEqualTo("close");
    }

    /**
     * The viewer obtains a `share_code_after` key, the owner shares documents against it, and the
     * resulting reading ticket is pushed to the viewer. The code from `quickShareCode` is then
     * used in the same way.
     */
    @Test
    void shareAfterPushesTheReadingTicketToTheViewer() throws Exception {
        long owner = id(1), viewer = id(2), doc = id(11);
        BlockingQueue<JsonNode> viewers = subscribe(viewer, "share_code_after");
        // The key in `data` is what the owner passes as `codeTicket`.
        String key = call(HttpMethod.POST, "/share/auth/apply", viewer, "{\"codeTypes\":\"share_code_after\",\"targetValue\":" + viewer + "}").get("data").asText();

        String readTicket = call(HttpMethod.POST, "/share/quickShareAfter", owner, "{\"docIds\":[" + doc + "],\"codeTicket\":\"" + key + "\"}").get("data").asText();

        assertThat(next(viewers).get("data").asText()).isEqualTo(readTicket);
        String read = "/share/scanTicket/" + readTicket + "/reader/" + doc;
        assertThat(call(HttpMethod.POST, read, viewer, null).get("data").asText()).isEqualTo(URL);
        // The reading ticket works only for the viewer it was pushed to; a different user and an
        // anonymous caller are both refused.
        assertThat(call(HttpMethod.POST, read, id(3), null).get("message").asText()).isEqualTo("无阅读权限");
        assertThat(call(HttpMethod.POST, read, null, null).get("message").asText()).isEqualTo("无阅读权限");

        // the viewer's quick share code does the same
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(
                new LiankongUser(viewer, null, phone(viewer), "user" + viewer, "", true, true, true, true, Collections.emptyList()), null));
        String code = shareService.quickShareCode();
        SecurityContextHolder.clearContext();
        String ticket = call(HttpMethod.POST, "/share/quickShareAfter", owner, "{\"docIds\":[" + doc + "],\"codeTicket\":\"" + code + "\"}").get("data").asText();
        assertThat(next(viewers).get("data").asText()).isEqualTo(ticket);
    }

    /**
     * A requester applies with an `auth_code`, the owner audits it for ever, and the requester is
     * pushed a read key that opens the document without a login. A ticket applied for anonymously
     * cannot be granted for ever.
     */
    @Test
    void qrAuditGrantsTheRequesterAndPushesItsReadingTicket() throws Exception {
        long owner = id(1), requester = id(2), doc = id(11);
        ShareEntity share = share(owner, null, doc, id(501));
        when(targetFeignService.batchTarget(any())).thenReturn(ok(Collections.emptyList()));
        BlockingQueue<JsonNode> requesters = subscribe(requester, "auth_code");
        // For `auth_code` the ticket is at `data.codeTicket` and not directly in `data`.
        String codeTicket = call(HttpMethod.POST, "/share/auth/apply", requester, "{\"codeTypes\":\"auth_code\",\"targetValue\":" + requester + "}")
                .at("/data/codeTicket").asText();

        // The %s takes the code ticket of the applicant being audited.
        String audit = "{\"shareId\":" + share.getId() + ",\"auditType\":\"audit_forever\",\"codeTicket\":\"%s\"}";
        assertThat(call(HttpMethod.POST, "/share/request/policy", owner, String.format(audit, codeTicket)).get("code").asInt()).isZero();

        String readKey = next(requesters).get("data").asText();
        // The grant adds the requester's id as a target on the share's resource.
        verify(targetFeignService).batchTarget(argThat(b -> b.getBatchTypes() == BatchTypes.add && String.valueOf(requester).equals(b.getTargets().get(0).getValue())));
        // The pushed key opens the document even with no user on the call.
        assertThat(call(HttpMethod.POST, "/share/scanTicket/" + readKey + "/reader/" + doc, null, null).get("data").asText()).isEqualTo(URL);

        // an anonymous requester's ticket is for a short grant only
        String anonymous = call(HttpMethod.POST, "/share/auth/apply", null, "{\"codeTypes\":\"auth_code\",\"targetValue\":" + id(9) + "}").at("/data/codeTicket").asText();
        // An applicant with no token can only be granted for a limited time, so `audit_forever` is
        // refused.
        assertThat(call(HttpMethod.POST, "/share/request/policy", owner, String.format(audit, anonymous)).get("message").asText()).isEqualTo("不能永久授权");
    }
}
