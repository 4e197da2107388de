/*
 * Exposes the AuthorizationService contract over REST by handing each operation to
 * AuthorizationServiceImpl and wrapping its result in a successful Response. No method catches
 * exceptions, so a PolicyException or any other failure thrown by the service reaches
 * GlobalExceptionHandler and becomes an error response instead.
 */
package cn.synorix.liankong.policy.controller;

import cn.synorix.liankong.policy.api.AuthorizationService;
import cn.synorix.liankong.policy.model.Authorization;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.model.TargetBatch;
import cn.synorix.liankong.policy.service.impl.AuthorizationServiceImpl;
import cn.synorix.liankong.web.BaseJsonView;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.fasterxml.jackson.annotation.JsonView;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * 授权
 */
@RestController
public class AuthorizationController implements AuthorizationService {

    @Autowired
    private AuthorizationServiceImpl authorizationService;

    /**
     * The JsonView limits serialization of the returned resources to the properties tagged with
     * BaseJsonView.
     */
    @Override
    @JsonView(BaseJsonView.class)
    public Response<List<Resource>> createAuthorization(Authorization authorization) {
        List<Resource> result = authorizationService.createAuthorization(authorization);
        return ResponseBuilder.ok(result).build();
    }


    /**
     * This method has no JsonView, so its resources are serialized with all their properties,
     * unlike the create and add methods.
     */
    @Override
    public Response<List<Resource>> checkAuthorization(TargetBatch targetBatch) {
        List<Resource> resources = authorizationService.checkAuthorization(targetBatch);
        return ResponseBuilder.ok(resources).build();
    }

    /**
     * Returns an empty ok response; success is signaled only by the service returning without
     * throwing.
     */
    @Override
    public Response deleteAuthorization(Authorization authorization) {
        authorizationService.deleteAuthorization(authorization);
        return ResponseBuilder.ok().build();
    }

    /**
     * 收到当前的资源之后，授权到下级人那去
     * <p>
     * 比如当前账号是A，A持有12345阅览资源
     * <p>
     * A发起授权，给B复制阅览的资源，那么这个目标就是2
     */
    @Override
    @JsonView(BaseJsonView.class)
    public Response<List<Resource>> addMultiAuthorization(Long targetId, Authorization authorization) {
        // targetId and the authorization are forwarded unchanged, and the resulting resource list
        // is serialized under the same BaseJsonView as createAuthorization.
        List<Resource> result = authorizationService.addMultiAuthorization(targetId, authorization);
        return ResponseBuilder.ok(result).build();
    }
}
