/*
 * Implements the ResourceService contract on top of ResourceServiceImpl: single lookups, lookups
 * by a list of ids, the auth id of a resource, and bulk save and delete of resource lists. Each
 * method makes exactly one service call and wraps its result, or nothing for writes, in an ok
 * Response.
 */
package cn.synorix.liankong.policy.controller;

import cn.synorix.liankong.policy.api.ResourceService;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.service.impl.ResourceServiceImpl;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * 资源权限
 */
@RestController
public class ResourceController implements ResourceService {

    @Autowired
    private ResourceServiceImpl resourceService;


    @Override
    public Response<Long> getAuthIdById(Long resourceId) {
        // Only the auth id of the resource is returned, not the resource itself.
        Long authId = resourceService.getAuthIdById(resourceId);
        return ResponseBuilder.ok(authId).build();
    }

    /**
     * 获取指定数据
     */
    @Override
    public Response<Resource> getResourceById(Long resourceId) {
        // The controller method is named getResourceById but calls the service's getResource.
        Resource resource = resourceService.getResource(resourceId);
        return ResponseBuilder.ok(resource).build();
    }

    @Override
    public Response saveOrUpdateResourcePermission(List<Resource> resources) {
        resourceService.saveOrUpdateResource(resources);
        return ResponseBuilder.ok().build();
    }

    @Override
    public Response deleteResourcePermission(List<Resource> resources) {
        resourceService.deleteResource(resources);
        return ResponseBuilder.ok().build();
    }

    @Override
    public Response<List<Resource>> getResourceByIds(List<Long> resourceIds) {
        // The id list is passed unchanged, so order and the handling of unknown ids are up to the
        // service.
        List<Resource> resources = resourceService.getResourceByIds(resourceIds);
        return ResponseBuilder.ok(resources).build();
    }
}
