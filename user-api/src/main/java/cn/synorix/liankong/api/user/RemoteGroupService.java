/*
 * Declares a Feign client that reads group records from the liankong-user-service service over
 * HTTP, either one group by id or several by a batch of ids, each result wrapped in Response.
 */
package cn.synorix.liankong.api.user;

import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.web.annotation.Ignore;
import cn.synorix.liankong.web.message.Response;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/group")
@FeignClient(value = "liankong-user-service")
public interface RemoteGroupService {

    @Ignore
    @GetMapping("/{id}")
    Response<GroupModel> findGroupById(@PathVariable("id") Long groupId);

    /**
     * The id list travels as the JSON body of a POST request rather than in the URL.
     */
    @Ignore
    @PostMapping("/getGroups")
    Response<List<GroupModel>> listByIds(@RequestBody List<Long> ids);
}
