/*
 * Serves group lookups to other services. Both endpoints go through IGroupService.listGroupModels.
 * The single-id endpoint wraps its id in a one-element list and turns an empty result into an
 * error response.
 */
package cn.synorix.liankong.user.controller;

import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.user.sevice.IGroupService;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import io.swagger.annotations.Api;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 群组查询（其他服务调用）
 */
@RestController
@RequestMapping("/group")
@Api(value = "group", tags = "群组模块")
@AllArgsConstructor
public class GroupController {

    /**
     * The only dependency; both endpoints use just listGroupModels.
     */
    private final IGroupService groupService;

    /**
     * 根据id查找群组
     *
     * @param id
     */
    @GetMapping("/{id}")
    @Inner
    @ApiIgnore
    public Response<GroupModel> findGroupById(@PathVariable("id") Long id) {
        // An unknown id gives an empty list rather than null, because listGroupModels returns
        // either the mapper's list or a new empty one.
        List<GroupModel> groups = groupService.listGroupModels(Collections.singletonList(id));
        if (groups.isEmpty()) {
            // Reported as a response with the error message instead of a thrown exception.
            return ResponseBuilder.error("群组没找到").build();
        }
        return ResponseBuilder.ok(groups.get(0)).build();
    }

    /**
     * 根据id批量查找群组
     *
     * @param ids
     */
    @PostMapping("/getGroups")
    @Inner
    @ApiIgnore
    public Response<List<GroupModel>> listByIds(@RequestBody List<Long> ids) {
        // A null or empty body gives an ok response with an empty list, and no query runs. Ids
        // with no group are dropped, so [1,0] yields one group when only group 1 exists.
        return ResponseBuilder.ok(groupService.listGroupModels(ids)).build();
    }
}
