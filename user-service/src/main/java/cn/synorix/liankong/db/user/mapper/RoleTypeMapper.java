package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.RoleTypeEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 角色类别表 Mapper 接口
 * </p>
 */
public interface RoleTypeMapper extends BaseMapper<RoleTypeEntity> {

}
