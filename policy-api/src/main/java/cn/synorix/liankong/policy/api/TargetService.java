/*
 * Declares the /target HTTP contract for the targets attached to a resource. Most endpoints take
 * the resource id as a path variable and the target data in the body. That body may be a BaseForm,
 * a list of Target, or a single Target. One endpoint goes the other way, returning the resources
 * granted to a list of targets. A batch endpoint accepts a TargetBatch, the same body type used by
 * /auth/validate, and returns a list of Long values.
 */
package cn.synorix.liankong.policy.api;

import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.model.Target;
import cn.synorix.liankong.policy.model.TargetBatch;
import cn.synorix.liankong.web.BaseForm;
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

@RequestMapping("/target")
@Api(value = "/target", tags = "目标管理")
@Validated
public interface TargetService {

    /**
     * 根据resourceId 获取target列表
     */
    @ApiOperation( value = "获取目标列表", notes = "根据资源id，获取目标列表，不包含权限", response = Response.class)
    @RequestMapping( value = "{id}",method = RequestMethod.POST )
    Response<List<Target>> getTargetListByResourceId(@PathVariable("id") Long id, @RequestBody BaseForm baseForm);

    /**
     * 根据resourceId 保存添加target
     */
    @ApiOperation(value = "保存更新目标属性和权限信息", notes = "目标不存在，则保存目标信息，包括属性和权限。目标存在，属性和权限不存在则保存，都存在则更新",
            response = Response.class)
    @RequestMapping(value = "saveOrUpdate/{id}", method = RequestMethod.POST)
    Response saveOrUpdateTarget(@PathVariable("id") Long id,
                                @Valid @RequestBody List<Target> targets);

    /**
     * 根据 resourceId 删除 target
     */
    @ApiOperation(value = "删除目标属性和权限信息", notes = "目标没有携带权限删除整个目标全量信息，目标、属性全部删除，携带权限认为删除权限，目标和属性不会删除",
            response = Response.class)
    @RequestMapping(value = "delete/{id}", method = RequestMethod.POST)
    Response removeTargetByResourceId(@PathVariable("id") Long id,
                                      @Valid @RequestBody List<Target> targets);

    /**
     * 根据 resourceId 获取单个 target
     */
    @ApiOperation( value = "查询目标属性和权限信息", notes = "根据资源id，查询目标详细信息包含属性和权限",
            response = Response.class)
    @RequestMapping(value = "{id}/targetInfo",method = RequestMethod.POST )
    Response<Target> getTargetByResourceId(@PathVariable("id") Long id,
                                           @Valid @RequestBody Target target);


    /**
     * 根据 target 获取有权限的资源列表
     */
    @ApiOperation( value = "获取所有授权的资源列表", notes = "根据目标信息，获取所有授权的资源列表,只有基础资源信息，属性和权限不用返回",
            response = Response.class)
    @RequestMapping( value = "/resources",method = RequestMethod.POST )
    Response<List<Resource>> getResourcesByTarget(@Valid @RequestBody List<Target> targets);


    @ApiOperation(value = "保存更新删除目标属性和权限信息", notes = "目标不存在，则保存目标信息，包括属性和权限。目标存在，属性和权限不存在则保存，" +
            "都存在则更新，同理删除操作类似",
            response = Response.class)
    @RequestMapping(value = "batchTarget",method = RequestMethod.POST)
    Response<List<Long>> batchTarget(@RequestBody TargetBatch targetBatch);

}
