/*
 * Serves the TargetService contract by forwarding each request to TargetServiceImpl and wrapping
 * its result in an ok Response, while write operations return an empty ok body. Most calls address
 * targets under one resource id; getResourcesByTarget and batchTarget go the other way, from
 * targets to resources or resource ids. Nothing is caught here, so errors reach
 * GlobalExceptionHandler.
 */
package cn.synorix.liankong.policy.controller;

import cn.synorix.liankong.policy.api.TargetService;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.model.Target;
import cn.synorix.liankong.policy.model.TargetBatch;
import cn.synorix.liankong.policy.service.impl.TargetServiceImpl;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AuthorizationTargetController implements TargetService {

    @Autowired
    private TargetServiceImpl targetService;

    /**
     * 获取对应资源下的账号规则
     *
     * @param resourceId 资源id
     * @param baseForm   分页
     * @return 账号对象数
     */
    @Override
    public Response<List<Target>> getTargetListByResourceId(Long resourceId, BaseForm baseForm) {
        // baseForm is passed straight through, so any paging is applied inside the service, not in
        // this controller.
        List<Target> list = targetService.getTargetListByResourceId(resourceId, baseForm);
        return ResponseBuilder.ok(list).build();
    }

    /**
     * 更新或新增目标
     */
    @Override
    public Response saveOrUpdateTarget(Long resourceId , List<Target> targets) {
        targetService.saveOrUpdateTarget(resourceId,targets);
        return ResponseBuilder.ok().build();
    }

    /**
     * 删除
     */
    @Override
    public Response removeTargetByResourceId(Long resourceId, List<Target> targets) {
        // Only the listed targets are sent for removal under resourceId; the ok response follows
        // whenever the service returns without throwing.
        targetService.removeTargetByResourceId(resourceId, targets);
        return ResponseBuilder.ok().build();
    }

    /**
     * 获取指定数据
     */
    @Override
    public Response<Target> getTargetByResourceId(Long resourceId, Target target) {
        // target serves as the lookup criteria within resourceId, and whatever the service
        // returns, null included, is passed to ResponseBuilder.ok.
        Target result = targetService.getTargetByResourceId(resourceId, target);
        return ResponseBuilder.ok(result).build();
    }


    /**
     * 获取用户所有数据
     */
    @Override
    public Response<List<Resource>> getResourcesByTarget(List<Target> targets) {
        List<Resource> resources = targetService.getResourcesByTarget(targets);
        return ResponseBuilder.ok(resources).build();
    }

    /**
     * 批量查询目标是否合法
     */
    @Override
    public Response<List<Long>> batchTarget(TargetBatch targetBatch) {
        // Returns resource ids rather than full resources, although checkAuthorization takes the
        // same TargetBatch input and returns resources.
        List<Long> resourceIds = targetService.batchTarget(targetBatch);
        return ResponseBuilder.ok(resourceIds).build();
    }
}
