/*
 * Feign client that calls the site-message routes on service "liankong-service-message".
 */
package cn.synorix.liankong.msg.client;

import cn.synorix.liankong.msg.api.ReceiveServiceApi;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient(name = "liankong-service-message"  )
public interface FeignReceiveClient extends ReceiveServiceApi {
}
