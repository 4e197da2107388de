/*
 * Declares a Feign client that hands one system log record to liankong-user-service for saving,
 * posting it as a JSON body and returning the Boolean result wrapped in Response.
 */
package cn.synorix.liankong.api.user;

import cn.synorix.liankong.user.model.SysLogModel;
import cn.synorix.liankong.web.annotation.Ignore;
import cn.synorix.liankong.web.message.Response;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(value = "liankong-user-service")
public interface RemoteLogService {

    @Ignore
    @PostMapping("/log/save")
    Response<Boolean> saveLog(@RequestBody SysLogModel sysLog);

}
