/*
 * Keeps menu records through MyBatis-Plus. A menu is deleted only when no other menu names it as
 * parent, and its role links are deleted first. An update is keyed by id and stamped with the
 * current time. Trees are built in one of two ways: from database rows, with either every menu or
 * only one parent's direct children, or from a caller-supplied set of menu views filtered by type.
 * In both cases the nodes are sorted by order, turned into MenuTree nodes and assembled by
 * TreeUtil.build from a given root id.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.synorix.liankong.db.user.entity.MenuEntity;
import cn.synorix.liankong.db.user.entity.RoleMenuEntity;
import cn.synorix.liankong.db.user.mapper.MenuMapper;
import cn.synorix.liankong.db.user.mapper.RoleMenuMapper;
import cn.synorix.liankong.user.dto.MenuTree;
import cn.synorix.liankong.user.enums.MenuTypeEnum;
import cn.synorix.liankong.user.exception.UserException;
import cn.synorix.liankong.user.model.MenuModel;
import cn.synorix.liankong.user.sevice.IMenuService;
import cn.synorix.liankong.user.vo.MenuVO;
import cn.synorix.liankong.user.vo.TreeUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 菜单权限表 服务实现类
 * </p>
 */
@Service
@AllArgsConstructor
public class MenuServiceImpl extends ServiceImpl<MenuMapper, MenuEntity> implements IMenuService {

    /**
     * Used only by removeMenuById, to clear role-menu links for a menu being deleted.
     */
    private final RoleMenuMapper roleMenuMapper;

    /**
     * 删除菜单
     *
     * @param id 菜单id
     * @return 成功、失败
     */
    @Override
    public boolean removeMenuById(Integer id) {
        // 查询父节点为当前节点的节点
        List<MenuEntity> menuList = this.list(Wrappers.<MenuEntity>query()
                .lambda().eq(MenuEntity::getParentId, id));
        // Any menu whose parentId equals this id blocks deletion, so a hierarchy must be removed
        // leaf first. The exception is thrown before anything is deleted.
        if (CollUtil.isNotEmpty(menuList)) {
            // 带有子节点不允许删除
            throw new UserException("菜单含有下级不能删除");
        }
        // 删除该菜单的角色菜单关联
        roleMenuMapper.delete(Wrappers.<RoleMenuEntity>query().lambda().eq(RoleMenuEntity::getMenuId, id));
        // Role-menu links were removed just above, so no role keeps pointing at the deleted menu.
        // The result is whatever removeById reports for this id.
        return this.removeById(id);
    }

    /**
     * 更新菜单
     *
     * @param menuModel
     * @return 成功、失败
     */
    @Override
    public boolean updateMenuById(MenuModel menuModel) {
        // updateById keys on the id, so without one there is no row to target.
        if (menuModel.getId() == null) {
            throw new UserException("菜单id不能为空");
        }
        // A fresh entity is used, so only properties copied from the model plus the update time
        // reach the update.
        MenuEntity menuEntity = new MenuEntity();
        menuEntity.setUpdateDate(LocalDateTime.now());
        BeanUtil.copyProperties(menuModel, menuEntity);
        return this.updateById(menuEntity);
    }

    /**
     * 通过角色ID查询权限
     *
     * @param roleId 角色id
     * @return 菜单列表
     */
    @Override
    public List<MenuVO> findMenuByRoleId(Integer roleId) {
        // The mapper's own query decides which menus a role yields and what shape they have.
        return baseMapper.listMenusByRoleId(roleId);
    }

    /**
     * 返回Tree形式的树形结构。
     *
     * @param lazy     是否懒加载
     * @param parentId 父节点id
     * @return 树形结构
     */
    @Override
    public List<MenuTree> treeMenu(boolean lazy, Integer parentId) {
        // 非懒加载模式，直接返回所有菜单
        if (!lazy) {
            // Non-lazy mode loads every menu in ascending order and builds from the fixed root id,
            // so the whole hierarchy comes back in one call.
            List<MenuEntity> menuEntities = baseMapper.selectList(
                    Wrappers.<MenuEntity>lambdaQuery()
                            .orderByAsc(MenuEntity::getOrder)
            );
            return buildTree(menuEntities, MenuEntity.MENU_TREE_ROOT_ID);
        }

        // 懒加载模式，返回指定根节点下的菜单
        parentId = (parentId != null) ? parentId : MenuEntity.MENU_TREE_ROOT_ID;
        // Lazy mode loads only the direct children of parentId, which defaults to the root when
        // null. Each call therefore yields one level, and a client expands a node by calling again
        // with that node's id.
        List<MenuEntity> menuEntities = baseMapper.selectList(
                Wrappers.<MenuEntity>lambdaQuery()
                        .eq(MenuEntity::getParentId, parentId)
                        .orderByAsc(MenuEntity::getOrder)
        );
        return buildTree(menuEntities, parentId);
    }

    /**
     * 将菜单实体列表构建为树形结构。
     *
     * @param menuEntities 菜单实体列表
     * @param root         根节点ID
     * @return 树形结构
     */
    private List<MenuTree> buildTree(List<MenuEntity> menuEntities, Integer root) {
        List<MenuTree> menuTrees = menuEntities.stream()
                .map(menu -> {
                    MenuTree node = new MenuTree();
                    // Same-named properties are copied from the entity onto the tree node.
                    BeanUtil.copyProperties(menu, node);
                    return node;
                })
                .collect(Collectors.toList());

        // The root id tells TreeUtil where the returned tree starts.
        return TreeUtil.build(menuTrees, root);
    }

    /**
     * 根据类型和父节点ID过滤菜单，返回树形结构。
     *
     * @param all      所有菜单信息
     * @param type     菜单类型
     * @param parentId 父菜单ID，允许为null
     * @return 树形结构的菜单列表
     */
    @Override
    public List<MenuTree> filterMenu(Set<MenuVO> all, String type, Integer parentId) {
        // 借助Stream API 过滤菜单，将其转换为MenuTree对象，按照顺序排序，最后收集到List中
        List<MenuTree> menuTreeList = all.stream()
                .filter(menuTypePredicate(type))
                .map(MenuTree::new)
                .sorted(Comparator.comparingInt(MenuTree::getOrder))
                .collect(Collectors.toList());

        // 将过滤后的菜单构建成树形结构，如果没有父级菜单ID指定，默认为根节点
        parentId = (parentId != null) ? parentId : MenuEntity.MENU_TREE_ROOT_ID;
        // A null parentId falls back to the fixed root id, matching treeMenu.
        return TreeUtil.build(menuTreeList, parentId);
    }

    /**
     * 根据菜单类型返回相应的菜单过滤谓词。
     *
     * @param type 菜单类型
     * @return 用于过滤菜单的谓词
     */
    private Predicate<? super MenuVO> menuTypePredicate(String type) {
        // The rule is chosen from the requested type, not from the menu. If type equals the
        // top-menu description, only top-menu entries pass. Any other type, including null, keeps
        // every entry except buttons.
        return vo -> {
            if (MenuTypeEnum.TOP_MENU.getDescription().equals(type)) {
                // Example: with the top-menu description as type, an entry whose type is the
                // button type fails here and is dropped.
                return MenuTypeEnum.TOP_MENU.getType().equals(vo.getType());
            }
            // Non-top-menu requests keep every entry that is not a button.
            return !MenuTypeEnum.BUTTON.getType().equals(vo.getType());
        };
    }

}
