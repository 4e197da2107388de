package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.UserRoleEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 用户与角色表 Mapper 接口
 * </p>
 */
public interface UserRoleMapper extends BaseMapper<UserRoleEntity> {

}
