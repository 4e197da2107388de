package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.RoleEntity;
import cn.synorix.liankong.user.dto.RoleTree;
import cn.synorix.liankong.user.model.RoleModel;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

/**
 * <p>
 * 角色表 服务类
 * </p>
 */
public interface IRoleService extends IService<RoleEntity> {

    /**
     * 根据角色ids获取角色集合
     *
     * @param roleIds
     * @param key
     * @return
     */
    List<RoleModel> findRolesByRoleIds(List<Integer> roleIds, String key);

    /**
     * 获取角色集合树
     *
     * @param lazy
     * @param parentId
     * @return
     */
    List<RoleTree> treeRole(boolean lazy, Integer parentId);

    /**
     * 获取用户角色集合
     *
     * @param userId
     * @return
     */
    List<RoleEntity> findRolesByUserId(Long userId);

    /**
     * 获取角色领导者
     *
     * @param roleId
     * @return
     */
    List<Integer> findRoleLeaders(Integer roleId);
}
