package cn.synorix.liankong.share.config;

import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.share.types.ShareCodeTypes;

import java.security.Principal;
import java.util.Map;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.server.support.DefaultHandshakeHandler;

/**
 * STOMP over WebSocket at /ws for the QR pushes. The handshake needs the user's token (Bearer
 * header or access_token parameter); the session's user is named by the user id, so a client
 * subscribed to /user/share_code_before, /user/share_code_after or /user/auth_code gets what
 * SimpMessagingTemplate.convertAndSendToUser(userId + "", ...) sends.
 */
@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/ws").setHandshakeHandler(new DefaultHandshakeHandler() {
            @Override
            protected Principal determineUser(ServerHttpRequest request, WebSocketHandler wsHandler, Map<String, Object> attributes) {
                LiankongUser user = SecurityUtils.getUser();
                if (user == null) {
                    return null;
                }
                String name = String.valueOf(user.getId());
                return () -> name;
            }
        });
    }

    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        registry.enableSimpleBroker("/" + ShareCodeTypes.share_code_before.getValue(),
                "/" + ShareCodeTypes.share_code_after.getValue(),
                "/" + ShareCodeTypes.auth_code.getValue());
    }
}
