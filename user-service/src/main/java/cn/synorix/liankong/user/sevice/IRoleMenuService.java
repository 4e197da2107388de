/*
 * Role-to-menu link rows: MyBatis-Plus CRUD plus updating a role's menus from a RoleMenuVO, with a
 * Boolean result.
 */
package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.RoleMenuEntity;
import cn.synorix.liankong.user.vo.RoleMenuVO;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * 角色与菜单关联表 服务类
 * </p>
 */
public interface IRoleMenuService extends IService<RoleMenuEntity> {
    Boolean updateRoleMenus(RoleMenuVO vo);
}
