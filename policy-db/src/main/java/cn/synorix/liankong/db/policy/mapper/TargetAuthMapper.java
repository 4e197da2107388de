package cn.synorix.liankong.db.policy.mapper;

import cn.synorix.liankong.db.policy.entity.TargetAuthEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 目标权限 Mapper 接口
 * </p>
 */
public interface TargetAuthMapper extends BaseMapper<TargetAuthEntity> {

}
