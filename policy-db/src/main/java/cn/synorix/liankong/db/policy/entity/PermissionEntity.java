/*
 * Permission row owned either by a resource or by a target link. ownerId is read according to
 * ownerType as the class comment sets out, so the two fields must always be set together.
 */
package cn.synorix.liankong.db.policy.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 权限（ownerType RESOURCE 归属资源id，TARGET 归属关联id）
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("permission")
public class PermissionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long ownerId;

    private String ownerType;

    private String name;

    private String value;

    private LocalDateTime createDate;
}
