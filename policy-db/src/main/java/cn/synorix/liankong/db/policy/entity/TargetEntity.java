/*
 * Row of the target table with its own type, value, state and createDate. It also keeps an
 * authorizationId column of its own, besides the links kept in target_auth.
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
 * 目标
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("target")
public class TargetEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long authorizationId;

    private String type;

    private String value;

    private Integer state;

    private LocalDateTime createDate;
}
