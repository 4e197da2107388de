package cn.synorix.liankong.db.policy.mapper;

import cn.synorix.liankong.db.policy.entity.AuthorizationRelationEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 授权关系 Mapper 接口
 * </p>
 */
public interface AuthorizationRelationMapper extends BaseMapper<AuthorizationRelationEntity> {

}
