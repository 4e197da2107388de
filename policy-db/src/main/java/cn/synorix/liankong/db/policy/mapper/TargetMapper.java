package cn.synorix.liankong.db.policy.mapper;

import cn.synorix.liankong.db.policy.entity.TargetEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 目标 Mapper 接口
 * </p>
 */
public interface TargetMapper extends BaseMapper<TargetEntity> {

}
