package cn.synorix.liankong.db.policy.mapper;

import cn.synorix.liankong.db.policy.entity.ResourceEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 资源 Mapper 接口
 */
public interface ResourceMapper extends BaseMapper<ResourceEntity> {

}
