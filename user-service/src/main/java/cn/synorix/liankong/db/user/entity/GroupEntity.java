/*
 * A row of table user_group; parentId links groups into a tree within an organization, and owner
 * holds a Long user id.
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
 * 群组表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("user_group")
public class GroupEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * parent_id of the groups at the top of an organization's group tree.
     */
    public static final Long GROUP_TREE_ROOT_ID = 0L;

    /**
     * With IdType.AUTO, the database generates the id on insert and MyBatis-Plus writes it back to
     * this field.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    private String name;
    private Integer organizationId;
    private Long parentId;
    private Long owner;
    private LocalDateTime createDate;
}
