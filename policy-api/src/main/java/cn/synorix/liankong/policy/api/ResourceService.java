/*
 * Declares the /resource HTTP contract for resources together with their attributes and
 * permissions. Two GET endpoints look up an authorization id, or one full resource, from a
 * resource id. POST endpoints save-or-update and delete lists of Resource, and another POST
 * returns basic resources for a list of ids. Each result is wrapped in Response, with untyped
 * Response used where no payload is declared.
 */
package cn.synorix.liankong.policy.api;

import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.web.message.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/resource")
@Api(value = "/resource", tags = "资源管理")
@Validated
public interface ResourceService {

    /**
     * 获取授权id
     */
    @ApiOperation(value = "获取授权记录id", notes = "通过资源id获取授权id", response = Response.class)
    @RequestMapping(value = "authId/{id}", method = RequestMethod.GET)
    Response<Long> getAuthIdById(@PathVariable("id") Long id);

    /**
     * 保存更新资源属性和权限信息
     */
    @ApiOperation(value = "保存更新资源属性和权限信息", notes = "资源属性和权限不存在则保存，存在则更新", response = Response.class)
    @RequestMapping(value = "saveOrUpdate", method = RequestMethod.POST)
    Response saveOrUpdateResourcePermission(@Valid @RequestBody List<Resource> resources);

    /**
     * 删除资源
     */
    @ApiOperation(value = "删除资源属性和权限信息", notes = "删除资源属性和权限。如果包含权限，则认为只是删除权限，如果没有权限信息，则认为删除资源和属性", response = Response.class)
    @RequestMapping(value = "delete", method = RequestMethod.POST)
    Response deleteResourcePermission(@Valid @RequestBody List<Resource> resources);

    /**
     * 查询资源
     */
    @ApiOperation(value = "查询资源属性和权限信息", notes = "根据资源id获取详细信息包含属性和权限", response = Response.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    Response<Resource> getResourceById(@PathVariable("id") Long id);

    /**
     * 查询资源
     */
    @ApiOperation(value = "查询资源信息", notes = "根据资源id列表获取基础信息", response = Response.class)
    @RequestMapping(value = "/ids", method = RequestMethod.POST)
    Response<List<Resource>> getResourceByIds(@RequestBody List<Long> ids);
}
