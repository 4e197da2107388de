/*
 * Spring application event that carries an OrganizationLogEntity, so whoever publishes it can hand
 * a log record to listeners.
 */
package cn.synorix.liankong.user.listener;

import cn.synorix.liankong.db.user.entity.OrganizationLogEntity;

import org.springframework.context.ApplicationEvent;

public class OrganizationOperationEvent extends ApplicationEvent {
    /**
     * Set once in the constructor. The event only passes it along.
     */
    private OrganizationLogEntity organizationLogEntity;


    public OrganizationOperationEvent(Object source, OrganizationLogEntity organizationLogEntity) {
        super(source);
        this.organizationLogEntity = organizationLogEntity;
    }

    public OrganizationLogEntity getOrganizationLogEntity() {
        return this.organizationLogEntity;
    }
}
