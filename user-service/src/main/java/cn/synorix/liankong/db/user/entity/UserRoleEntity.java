/*
 * A join row of table user_role that gives a role to a user; RoleMapper joins on role_id to list a
 * user's roles, and the row has no id of its own.
 */
package cn.synorix.liankong.db.user.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 用户与角色表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("user_role")
public class UserRoleEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private Integer roleId;
}
