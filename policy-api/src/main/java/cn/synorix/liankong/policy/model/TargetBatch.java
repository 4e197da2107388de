/*
 * Describes one batch operation on targets: which resource IDs and targets it covers, and which
 * operation kind to perform.
 */
package cn.synorix.liankong.policy.model;

import cn.synorix.liankong.policy.types.BatchTypes;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Only batchTypes has a constraint. resourceIds and targets may be null or empty, and it is up to
 * the receiver to handle that.
 */
@Data
@ToString
@EqualsAndHashCode
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetBatch {

    /**
     * 资源列表ID
     */
    private List<Long> resourceIds;

    /**
     * 目标列表
     */
    private List<Target> targets;

    /**
     * 批量处理类型
     */
    @NotNull(message = "处理类型不能空")
    private BatchTypes batchTypes;
}
