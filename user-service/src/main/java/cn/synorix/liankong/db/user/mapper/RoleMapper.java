/*
 * Adds to BaseMapper one query that lists a user's roles.
 */
package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.RoleEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 角色表 Mapper 接口
 * </p>
 */
public interface RoleMapper extends BaseMapper<RoleEntity> {

    /**
     * Returns all role columns for each role linked to the user in user_role, ordered by role id;
     * a user with no roles gets an empty list.
     */
    @Select("select r.* from role r join user_role ur on ur.role_id = r.id where ur.user_id = #{userId} order by r.id")
    List<RoleEntity> getRoleListByUserId(@Param("userId") Long userId);
}
