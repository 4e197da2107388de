/*
 * Declares the HTTP contract for authorization records under /auth, made up of four POST endpoints
 * that create, validate, delete and add multi-level authorizations. Creation, deletion and
 * multi-level grants take an Authorization body, while validation takes a TargetBatch. Every call
 * returns a Response wrapper, and all but delete carry a list of Resource in it. The interface
 * only binds routes, methods and parameters, so the behaviour comes from whatever class implements
 * it.
 */
package cn.synorix.liankong.policy.api;

import cn.synorix.liankong.policy.model.Authorization;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.model.TargetBatch;
import cn.synorix.liankong.web.message.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/auth")
@Api(value = "/auth", tags = "授权管理")
public interface AuthorizationService {

    /**
    * 创建授权
    */
    @ApiOperation( value = "创建授权", notes = "通过Authorization携带资源目标和权限信息，生成授权记录",
            response = Response.class)
    @RequestMapping( value = "save",method = RequestMethod.POST )
    Response<List<Resource>> createAuthorization(@Validated @RequestBody Authorization authorization);

    /**
    * 验证授权
    */
    @ApiOperation( value = "验证授权", notes = "通过Authorization携带资源目标和权限信息，验证是否有打开资源的权限，返回能访问的资源和目标信息",
            response = Response.class)
    @RequestMapping( value = "validate",method = RequestMethod.POST )
    Response<List<Resource>> checkAuthorization(@Validated @RequestBody TargetBatch targetBatch);

    /**
    * 删除授权
    */
    @ApiOperation( value = "删除授权", notes = "通过Authorization携带资源目标和权限信息，对指定资源，删除指定目标和权限",
            response = Response.class)
    @RequestMapping(value = "delete",method = RequestMethod.POST)
    Response deleteAuthorization(@Validated @RequestBody Authorization authorization);

    /**
     * 创建多级授权
     */
    @ApiOperation( value = "创建多级授权", notes = "通过Authorization携带资源目标和权限信息，多级授权，非拥有者进行分享，公开资源直接通过非公开要验证。" +
            "分享信息必须存在，发起人必须在原分享目标列表中，发起人需要有权限列表，置权限列表范围不得大于当前发起人的范围。" +
            "通过后创建授权",
            response = Response.class)
    @RequestMapping(path = "/{targetId}",method = RequestMethod.POST)
    Response<List<Resource>> addMultiAuthorization(@PathVariable("targetId") Long targetId,
                                          @Validated @RequestBody Authorization authorization);
}
