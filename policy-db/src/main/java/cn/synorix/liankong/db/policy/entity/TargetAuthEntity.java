/*
 * Join row of target_auth. It carries its own state and createDate, so the link has a state
 * separate from the target row's own.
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
 * 目标权限（资源与目标的关联，authorizationId 为资源id）
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("target_auth")
public class TargetAuthEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long authorizationId;

    private Long targetId;

    private Integer state;

    private LocalDateTime createDate;
}
