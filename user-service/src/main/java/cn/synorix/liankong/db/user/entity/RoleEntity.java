/*
 * A row of table role; parentId forms the role tree, whose top is ROLE_TREE_ROOT_ID, and user_role
 * and role_menu rows tie roles to users and menus.
 */
package cn.synorix.liankong.db.user.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 角色表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("role")
public class RoleEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * parent_id of the roles at the top of the role tree.
     */
    public static final Integer ROLE_TREE_ROOT_ID = 0;

    @TableId(type = IdType.AUTO)
    private Integer id;
    private String name;
    private String code;
    /**
     * Holds a role_type row id, the dimension that RoleModel describes this role under.
     */
    private Integer type;
    private Integer parentId;
    private String description;
    private LocalDateTime createDate;
    private LocalDateTime updateDate;
}
