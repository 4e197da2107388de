/*
 * Lets callers use TargetService's methods as remote calls to the policy service through a
 * Feign-generated proxy.
 */
package cn.synorix.liankong.policy.client;

import cn.synorix.liankong.policy.api.TargetService;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient(name = "liankong-service-policy")
public interface TargetFeignService extends TargetService {
}
