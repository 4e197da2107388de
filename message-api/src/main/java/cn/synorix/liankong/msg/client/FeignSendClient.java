/*
 * Feign client that calls the sending routes on service "liankong-service-message".
 */
package cn.synorix.liankong.msg.client;

import cn.synorix.liankong.msg.api.SendServiceApi;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient(name = "liankong-service-message" )
public interface FeignSendClient extends SendServiceApi {



}
