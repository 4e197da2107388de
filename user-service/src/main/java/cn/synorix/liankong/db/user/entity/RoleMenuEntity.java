/*
 * A join row of table role_menu that grants one menu to one role; it has no id field or @TableId,
 * so rows are identified only by their roleId and menuId values.
 */
package cn.synorix.liankong.db.user.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 角色与菜单关联表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("role_menu")
public class RoleMenuEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer roleId;
    private Integer menuId;
}
