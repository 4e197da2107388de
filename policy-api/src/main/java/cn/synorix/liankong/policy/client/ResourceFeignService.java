/*
 * Lets callers use ResourceService's methods as remote calls to the policy service through a
 * Feign-generated proxy.
 */
package cn.synorix.liankong.policy.client;

import cn.synorix.liankong.policy.api.ResourceService;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient(name = "liankong-service-policy")
public interface ResourceFeignService extends ResourceService {

}
