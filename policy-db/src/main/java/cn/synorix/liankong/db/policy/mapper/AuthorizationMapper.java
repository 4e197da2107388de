package cn.synorix.liankong.db.policy.mapper;

import cn.synorix.liankong.db.policy.entity.AuthorizationEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 授权 Mapper 接口
 * </p>
 */
public interface AuthorizationMapper extends BaseMapper<AuthorizationEntity> {

}
