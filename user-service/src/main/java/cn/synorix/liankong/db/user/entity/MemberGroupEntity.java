/*
 * A row of table member_group that places an organization member in a group; memberId is a member
 * row id, so reaching a user means joining member on user_id, as GroupMapper does.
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
 * 成员与群组关联表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("member_group")
public class MemberGroupEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private Long memberId;
    private Long groupId;
    private LocalDateTime joinDate;
}
