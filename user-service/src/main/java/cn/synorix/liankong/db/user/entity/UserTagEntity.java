/*
 * A row of table user_tag that attaches a tag string to a user id; unlike the user_role and
 * role_menu join rows, it carries its own auto-increment id.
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
 * 用户与标签绑定关联表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("user_tag")
public class UserTagEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private Long userId;
    private String tag;
}
