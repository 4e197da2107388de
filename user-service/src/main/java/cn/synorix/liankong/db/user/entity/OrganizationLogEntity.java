/*
 * A row of table organization_log that records an operation in an organization; it holds the
 * organization and group ids, two Long user ids (operationUser and userId), two string codes (type
 * and operationType) and the time.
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
 * 组织操作日志表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("organization_log")
public class OrganizationLogEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private Integer organizationId;
    private Long groupId;
    private Long operationUser;
    private Long userId;
    private String type;
    private String operationType;
    private LocalDateTime createDate;
}
