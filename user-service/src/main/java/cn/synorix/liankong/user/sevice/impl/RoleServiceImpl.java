/*
 * Looks up role records through the MyBatis-Plus base mapper and reshapes them for callers.
 * Entities become RoleModel objects by Jackson field conversion, or RoleTree nodes by BeanUtil
 * property copying that TreeUtil then assembles into a tree. findRoleLeaders loads one role,
 * preloads every role of the same type, and hands that list to the recursive getParentIdS, which
 * walks the parent chain in memory.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.synorix.liankong.db.user.entity.RoleEntity;
import cn.synorix.liankong.db.user.mapper.RoleMapper;
import cn.synorix.liankong.user.dto.RoleTree;
import cn.synorix.liankong.user.exception.UserException;
import cn.synorix.liankong.user.model.RoleModel;
import cn.synorix.liankong.user.sevice.IRoleMenuService;
import cn.synorix.liankong.user.sevice.IRoleService;
import cn.synorix.liankong.user.sevice.IRoleTypeService;
import cn.synorix.liankong.user.vo.TreeUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * @description: 角色服务实现类
 */
@Service
@RequiredArgsConstructor
public class RoleServiceImpl extends ServiceImpl<RoleMapper, RoleEntity> implements IRoleService {

    /**
     * Used for the entity-to-RoleModel conversion; the final fields are filled through the
     * constructor Lombok generates.
     */
    private final ObjectMapper objectMapper;
    private final IRoleMenuService roleMenuService;
    private final IRoleTypeService roleTypeService;

    /**
     * @description: 通过角色ID列表查询角色数据
     * @param roleIdList 角色ID
     * @param key 缓存key
     * @return 查询到的角色数据
     */
    @Override
    @Cacheable(value = "role_details", key = "#key")
    public List<RoleModel> findRolesByRoleIds(List<Integer> roleIdList,String key) {

        // The cache entry is keyed by key alone, so two calls with the same key but different ID
        // lists both get the first call's result; key has to change whenever the IDs do.
        List<RoleEntity> roleEntities = baseMapper.selectBatchIds(roleIdList);
        return  roleEntities.stream()
                .map(roleEntity -> objectMapper.convertValue(roleEntity, RoleModel.class))
                .collect(Collectors.toList());

    }

    /**
     * @description: 查询角色树
     * @param lazy true为懒加载 false 全部返回
     * @param parentId 父级ID 为null 则默认为根节点ID
     */
    @Override
    public List<RoleTree> treeRole(boolean lazy, Integer parentId) {

        if(!lazy){
            // Full mode ignores parentId: it loads every role and builds from the root ID, so the
            // whole tree comes back at once.
            List<RoleEntity> roleEntities = baseMapper.selectList(Wrappers.lambdaQuery());
            return buildRoleTree(roleEntities,RoleEntity.ROLE_TREE_ROOT_ID);
        }

        //如果为空值转化为根节点ID
        Integer parent = parentId==null?RoleEntity.ROLE_TREE_ROOT_ID:parentId;
        // Lazy mode fetches only the direct children of parent, so the result covers a single
        // level below it.
        List<RoleEntity> roleEntities = baseMapper.selectList(Wrappers.<RoleEntity>lambdaQuery()
                .eq(RoleEntity::getParentId, parent));

        return buildRoleTree(roleEntities,parent);
    }

    private List<RoleTree> buildRoleTree(List<RoleEntity> roleEntities,Integer parentId){
        List<RoleTree> roleTrees = roleEntities.stream().map(role-> {
            RoleTree roleTree = new RoleTree();
            BeanUtil.copyProperties(role,roleTree);
            return roleTree;
        }).collect(Collectors.toList());

        return TreeUtil.buildByRecursive(roleTrees,parentId);
    }

    /**
     * @description: 通过用户编号查询角色数据列表
     * @param userId
     */
    @Override
    public List<RoleEntity> findRolesByUserId(Long userId) {
        return baseMapper.getRoleListByUserId(userId);
    }

    /**
    * @description: 查询角色的上级角色ID
    * @param roleId 角色ID
    */
    @Override
    public List<Integer> findRoleLeaders(Integer roleId) {
        RoleEntity roleEntity = baseMapper.selectById(roleId);
        if(roleEntity==null) throw new UserException("角色没有找到");
        Integer type = roleEntity.getType();
        // Only roles of the same type are preloaded, so the upward walk ends at the first ancestor
        // whose type differs.
        List<RoleEntity> list = list(Wrappers.<RoleEntity>query().lambda().eq(RoleEntity::getType,type));
        Integer parentId = roleEntity.getParentId();
        // A role directly under the root has no leaders and yields an empty list.
        if(!parentId.equals(RoleEntity.ROLE_TREE_ROOT_ID)){
            return getParentIdS(parentId,list);
        }
        return new ArrayList<>();
    }

    /**
    * @description: 沿父级向上查找角色ID
    * @param parentId 父级ID
    * @param list 当前集合
    */
    private List<Integer> getParentIdS(Integer parentId, List<RoleEntity> list) {

        List<Integer> roles = CollectionUtil.newArrayList();
        // Each level is found in the preloaded list rather than by another query. Example: role 7
        // with parent 5, role 5 with parent 3, role 3 under the root gives [5, 3], nearest leader
        // first; a parent missing from the list ends the walk.
        Optional<RoleEntity> first = list.stream()
                .filter(roleEntity -> roleEntity.getId().equals(parentId))
                .findFirst();

        if(first.isPresent()){
            RoleEntity roleEntity = first.get();
            roles.add(roleEntity.getId());
            // The root ID itself is never added; the walk stops at a role whose parent is the
            // root.
            if(roleEntity.getParentId().equals(RoleEntity.ROLE_TREE_ROOT_ID))return roles;
            roles.addAll(getParentIdS(roleEntity.getParentId(),list));
        }

        return roles;
    }
}
