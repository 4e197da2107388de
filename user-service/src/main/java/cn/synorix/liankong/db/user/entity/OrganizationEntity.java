/*
 * A row of table organization; owner and createBy hold Long user ids, while the organization's own
 * auto-increment id is an Integer, matching organizationId in member, user_group and
 * organization_log rows.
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
 * 组织机构信息表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("organization")
public class OrganizationEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;
    private String name;
    private String code;
    private Long owner;
    private LocalDateTime createDate;
    private Long createBy;
    private LocalDateTime updateDate;
}
