/*
 * Adds to BaseMapper one query that lists the menus granted to a role as MenuVO rows.
 */
package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.MenuEntity;
import cn.synorix.liankong.user.vo.MenuVO;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 菜单权限表 Mapper 接口
 * </p>
 */
public interface MenuMapper extends BaseMapper<MenuEntity> {

    /**
     * Joins through role_menu and orders the rows by sort_order, aliasing that column to the
     * quoted name order, a reserved word, so it fills MenuVO.order.
     */
    @Select("select m.id, m.name, m.permission, m.path, m.parent_id, m.icon, m.sort_order as \"order\", m.type"
            + " from menu m join role_menu rm on rm.menu_id = m.id where rm.role_id = #{roleId} order by m.sort_order")
    List<MenuVO> listMenusByRoleId(@Param("roleId") Integer roleId);
}
