package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.OrganizationLogEntity;

import com.baomidou.mybatisplus.extension.service.IService;

public interface IOrganizationLogService extends IService<OrganizationLogEntity> {

    OrganizationLogEntity createOrganizationOperationLog(Integer organizationId, Long groupId, Long operationUser, Long userId, String type, String operationType);

    /**
     * Overload without groupId; the other arguments keep the order of the six-argument form.
     */
    OrganizationLogEntity createOrganizationOperationLog(Integer organizationId, Long operationUser, Long userId, String type, String operationType);
}
