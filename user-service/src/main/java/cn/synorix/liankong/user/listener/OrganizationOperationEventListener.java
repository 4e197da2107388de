/*
 * Persists organization log records: for each published OrganizationOperationEvent, it saves the
 * carried entity through the organization log service.
 */
package cn.synorix.liankong.user.listener;

import cn.synorix.liankong.db.user.entity.OrganizationLogEntity;
import cn.synorix.liankong.user.sevice.IOrganizationLogService;

import lombok.RequiredArgsConstructor;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * @description 组织操作事件监听器
 */
@Component
@RequiredArgsConstructor
public class OrganizationOperationEventListener implements ApplicationListener<OrganizationOperationEvent> {

    private final IOrganizationLogService organizationLogService;

    @Override
    public void onApplicationEvent(OrganizationOperationEvent event) {
        OrganizationLogEntity organizationLogEntity = event.getOrganizationLogEntity();
        // The entity is saved exactly as the publisher built it. Nothing is filled in or checked
        // here.
        organizationLogService.save(organizationLogEntity);
    }
}
