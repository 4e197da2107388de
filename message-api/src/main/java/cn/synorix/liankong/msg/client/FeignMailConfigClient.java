/*
 * Feign client that calls the mail-configuration routes on service "liankong-service-message".
 */
package cn.synorix.liankong.msg.client;

import cn.synorix.liankong.msg.api.MailConfigServiceApi;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient(name = "liankong-service-message")
public interface FeignMailConfigClient extends MailConfigServiceApi {
}
