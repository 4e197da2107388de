package cn.synorix.liankong.policy.model;

import cn.synorix.liankong.policy.types.StateTypes;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <p>
 * 描述 目标模型
 * </p>
 * Kept in the policy_cache_target Redis cache, so it and its parts are Serializable.
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@ApiModel(value = "Target", description = "目标模型")
public class Target extends Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("目标id")
    private Long id;

    @ApiModelProperty("目标类型")
    private String type;

    @ApiModelProperty("目标值")
    private String value;

    /**
     * Callers seldom send a state; an enabled target is meant then.
     */
    @ApiModelProperty("状态")
    private StateTypes state = StateTypes.ENABLE;

    @ApiModelProperty("权限集合")
    private List<Permission> permissions;
}
