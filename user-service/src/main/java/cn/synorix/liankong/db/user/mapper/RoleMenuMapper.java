package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.RoleMenuEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 角色与菜单关联表 Mapper 接口
 * </p>
 */
public interface RoleMenuMapper extends BaseMapper<RoleMenuEntity> {

}
