package cn.synorix.liankong.db.policy.mapper;

import cn.synorix.liankong.db.policy.entity.PermissionEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 权限 Mapper 接口
 */
public interface PermissionMapper extends BaseMapper<PermissionEntity> {

}
