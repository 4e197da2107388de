/*
 * A row of table role_type, a dimension by which roles are grouped; RoleEntity.type and
 * RoleModel.type hold its auto-increment id.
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

/**
 * 角色类别表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("role_type")
public class RoleTypeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;
    private String name;
}
