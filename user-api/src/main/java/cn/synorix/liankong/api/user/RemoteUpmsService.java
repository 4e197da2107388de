/*
 * Declares a Feign client through which other services ask liankong-user-service for user data:
 * login details looked up by username, by social code or from a parameter map, a user's groups,
 * and user records by a single id or a batch of ids. Every method returns a Response wrapper that
 * the caller must unwrap.
 */
package cn.synorix.liankong.api.user;

import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.user.vo.UserVO;
import cn.synorix.liankong.web.annotation.Ignore;
import cn.synorix.liankong.web.message.Response;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/user")
@FeignClient(value = "liankong-user-service")
public interface RemoteUpmsService {

    @Ignore
    @GetMapping("/getUserInfoByUserName")
    Response<UserInfo> getUserInfoByUserName(@RequestParam("username") String username);

    @Ignore
    @GetMapping("/getUserInfoByUserSocialCode/{code}")
    Response<UserInfo> getUserInfoByUserSocialCode(@PathVariable("code") String code);

    /**
     * The map is sent unchanged as the JSON body, and this interface does not fix its keys, so
     * callers must use the keys the remote endpoint reads.
     */
    @Ignore
    @PostMapping("/userMiniFastLoginInfo")
    public Response<UserInfo> userMiniFastLoginInfo(@RequestBody Map<String, Object> params);

    @Ignore
    @GetMapping("/list/group/{userId}")
    Response<List<GroupModel>> getGroupList(@PathVariable("userId") Long userId);

    @Ignore
    @GetMapping("/{userId}")
    Response<UserVO> getUserById(@PathVariable("userId") Long userId);

    @Ignore
    @PostMapping("/getUserList")
    Response<List<UserModel>> getUserList(@RequestBody List<Long> ids);

}
