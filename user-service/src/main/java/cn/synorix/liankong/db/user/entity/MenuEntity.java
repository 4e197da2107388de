/*
 * A row of table menu; parentId forms the menu tree, whose top is MENU_TREE_ROOT_ID, and role_menu
 * rows grant these menus to roles.
 */
package cn.synorix.liankong.db.user.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 菜单权限表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("menu")
public class MenuEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * parent_id of the menus at the top of the menu tree.
     */
    public static final Integer MENU_TREE_ROOT_ID = 0;

    @TableId(type = IdType.AUTO)
    private Integer id;
    private String name;
    private String permission;
    private String path;
    private Integer parentId;
    private String icon;
    /**
     * Maps the field to column sort_order; MenuMapper's query aliases that column back to "order"
     * so it fills MenuVO.order.
     */
    @TableField("sort_order")
    private Integer order;
    private String type;
    private LocalDateTime createDate;
    private LocalDateTime updateDate;
}
