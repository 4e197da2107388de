/*
 * Declares a remote client for the "liankong-service-sns" service's /sns/mp endpoints. A PUT sends
 * a required code as a query parameter, and a POST sends a string map as the request body; both
 * return a Response wrapping a map.
 */
package cn.synorix.liankong.sns.api;

import cn.synorix.liankong.web.message.Response;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The value is a logical service name, not a URL. Spring Cloud OpenFeign generates the
 * implementing proxy bean.
 */
@FeignClient(value = "liankong-service-sns")
@RequestMapping(value = "/sns/mp")
public interface MPRestAPI {
    /**
     * 根据code更新sessionKey
     * */
    @RequestMapping(value = "/update",method = RequestMethod.PUT)
    Response<Map<String,Object>> updateSessionKey(@RequestParam(value = "code", required = true) String code);

    /**
     * 获取用户手机号码
     * */
    @RequestMapping(value = "/getPhone",method = RequestMethod.POST)
    Response<Map<String,Object>> getUserPhoneNumber(@RequestBody Map<String,String> info);

}
