/*
 * Menu service contract over MyBatis-Plus IService: removal, update, lookup by role, and tree
 * building either from the database or from a set of menus the caller already holds.
 */
package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.MenuEntity;
import cn.synorix.liankong.user.dto.MenuTree;
import cn.synorix.liankong.user.model.MenuModel;
import cn.synorix.liankong.user.vo.MenuVO;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Set;

/**
 * <p>
 * 菜单权限表 服务类
 * </p>
 */
public interface IMenuService extends IService<MenuEntity> {

    boolean removeMenuById(Integer id);

    boolean updateMenuById(MenuModel menuModel);

    List<MenuVO> findMenuByRoleId(Integer roleId);

    List<MenuTree> treeMenu(boolean lazy, Integer parentId);

    /**
     * Works on the set passed in rather than querying, filtering it by the type string.
     */
    List<MenuTree> filterMenu(Set<MenuVO> all, String type, Integer parentId);
}
