/*
 * Lets callers use AuthorizationService's methods as remote calls to the liankong-service-policy
 * service through a Feign-generated proxy.
 */
package cn.synorix.liankong.policy.client;

import cn.synorix.liankong.policy.api.AuthorizationService;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient(name = "liankong-service-policy")
public interface AuthorizationFeignService extends AuthorizationService {
}
