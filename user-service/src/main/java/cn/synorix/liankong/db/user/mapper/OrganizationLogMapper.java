package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.OrganizationLogEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 组织操作日志表 Mapper 接口
 * </p>
 */
public interface OrganizationLogMapper extends BaseMapper<OrganizationLogEntity> {

}
