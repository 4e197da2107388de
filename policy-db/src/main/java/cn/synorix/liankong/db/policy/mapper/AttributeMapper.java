package cn.synorix.liankong.db.policy.mapper;

import cn.synorix.liankong.db.policy.entity.AttributeEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 属性集合 Mapper 接口
 */
public interface AttributeMapper extends BaseMapper<AttributeEntity> {

}
