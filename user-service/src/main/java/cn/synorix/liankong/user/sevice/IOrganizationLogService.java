package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.OrganizationLogEntity;

import com.baomidou.mybatisplus.extension.service.IService;

public interface IOrganizationLogService extends IService<OrganizationLogEntity> {

    OrganizationLogEntity createOrganizationOperationLog(Integer organizationId, Long id, Long targetUserId, Long targetOrganizationId, String operation, String remark);

    /**
     * Overload without targetOrganizationId; the other arguments keep the order of the
     * six-argument form.
     */
    OrganizationLogEntity createOrganizationOperationLog(Integer organizationId, Long id, Long targetUserId, String operation, String remark);
}
