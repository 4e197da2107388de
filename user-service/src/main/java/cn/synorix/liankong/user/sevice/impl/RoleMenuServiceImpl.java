/*
 * Replaces all of a role's menu links in one transaction. It deletes the existing links, clears
 * the whole user_details cache, and inserts one link per comma-separated menu id. The annotation
 * also evicts the role's menu_details entry.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.hutool.core.util.StrUtil;
import cn.synorix.liankong.db.user.entity.RoleMenuEntity;
import cn.synorix.liankong.db.user.mapper.RoleMenuMapper;
import cn.synorix.liankong.user.sevice.IRoleMenuService;
import cn.synorix.liankong.user.vo.RoleMenuVO;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 角色菜单表 服务实现类
 * </p>
 */
@Service
@AllArgsConstructor
public class RoleMenuServiceImpl extends ServiceImpl<RoleMenuMapper, RoleMenuEntity>
		implements IRoleMenuService {

	/**
	 * Needed to clear user_details, which the eviction annotation here does not cover.
	 */
	private final CacheManager cacheManager;

	/**
	 * 根据角色配置角色的菜单
	 *
	 * @param roleVo 角色菜单
	 * @return {@link Boolean}
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	@CacheEvict(value = "menu_details", key = "#roleVo.roleId")
	public Boolean updateRoleMenus(RoleMenuVO roleVo) {
		Integer roleId = roleVo.getRoleId();
		String menuIds = roleVo.getMenuIds();
		// Deleting first makes the call a full replacement rather than a merge.
		this.remove(Wrappers.<RoleMenuEntity>query().lambda().eq(RoleMenuEntity::getRoleId, roleId));
		// 缓存处理：清空user_details缓存
		cacheManager.getCache("user_details").clear();

		// 先删除原有角色菜单,再新增角色菜单
		if (StrUtil.isBlank(menuIds)) {
			// A blank id string leaves the role with no menus.
			return Boolean.TRUE;
		}

		// Example: "3,7" yields links (role, 3) and (role, 7). An entry like " 7" or "x" makes
		// Integer.valueOf throw, and the transaction rolls back, restoring the deleted links.
		// Repeated ids yield repeated rows.
		List<RoleMenuEntity> roleMenuList = Arrays.stream(menuIds.split(",")).map(menuId -> {
			RoleMenuEntity roleMenu = new RoleMenuEntity();
			roleMenu.setRoleId(roleId);
			roleMenu.setMenuId(Integer.valueOf(menuId));
			return roleMenu;
		}).collect(Collectors.toList());

		// 插入角色-菜单关联
		return this.saveBatch(roleMenuList);
	}

}
