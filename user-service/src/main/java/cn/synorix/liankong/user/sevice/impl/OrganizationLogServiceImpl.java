package cn.synorix.liankong.user.sevice.impl;

import cn.synorix.liankong.db.user.entity.OrganizationLogEntity;
import cn.synorix.liankong.db.user.mapper.OrganizationLogMapper;
import cn.synorix.liankong.user.sevice.IOrganizationLogService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * (OrganizationLog)表服务实现类
 */
@Service
public class OrganizationLogServiceImpl extends ServiceImpl<OrganizationLogMapper, OrganizationLogEntity> implements IOrganizationLogService {

    /**
     * 创建组织操作日志，没有组id，
     * 表示当前操作为组织的
     *
     * @param organizationId   组织id
     * @param operationUser  操作人
     * @param userId         操作的用户id
     * @param type           日志类型
     * @param operationType  操作类型
     * @return 用户组织操作日志对象
     */
    @Override
    public OrganizationLogEntity createOrganizationOperationLog(Integer organizationId,
                                                                 Long operationUser,
                                                                 Long userId,
                                                                 String type,
                                                                 String operationType) {
        //初始化实体
        return OrganizationLogEntity.builder()
                .organizationId(organizationId)
                .type(type)
                .operationType(operationType)
                .createDate(LocalDateTime.now())
                .operationUser(operationUser)
                .userId(userId).build();
    }

    /**
     * 创建组织操作日志，带上组id，
     * 表示当前操作为组的
     *
     * @param organizationId   组织id
     * @param groupId        组id
     * @param operationUser  操作人
     * @param userId         操作的用户id
     * @param type           日志类型
     * @param operationType  操作类型
     * @return 用户组织操作日志对象
     */
    @Override
    public OrganizationLogEntity createOrganizationOperationLog(Integer organizationId,
                                                                Long groupId,
                                                                Long operationUser,
                                                                Long userId, String type,
                                                                String operationType) {
        //初始化实体
        return OrganizationLogEntity.builder()
                .organizationId(organizationId)
                .type(type)
                .operationType(operationType)
                .createDate(LocalDateTime.now())
                .operationUser(operationUser)
                .groupId(groupId)
                .userId(userId).build();
    }
}
