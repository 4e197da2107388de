/*
 * API model of a resource: its identity, access type, state, the permissions on it and a list of
 * targets, plus the fields of the Attribute superclass. Equality and toString include those
 * superclass fields through callSuper.
 */
package cn.synorix.liankong.policy.model;

import cn.synorix.liankong.policy.types.ResourceAccessTypes;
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
 * 描述 资源模型
 * </p>
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@ApiModel(value = "Resource", description = "资源模型")
public class Resource extends Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("资源id")
    private Long id;

    @ApiModelProperty("资源名称")
    private String name;

    @ApiModelProperty("资源值")
    private String value;

    @ApiModelProperty("资源类型")
    private String type;

    /**
     * An enum here, while ResourceEntity stores accessType as a String.
     */
    @ApiModelProperty("访问类型")
    private ResourceAccessTypes accessTypes;

    /**
     * Callers seldom send a state; an enabled resource is meant then.
     */
    @ApiModelProperty("状态")
    private StateTypes state = StateTypes.ENABLE;

    @ApiModelProperty("权限集合")
    private List<Permission> permissions;

    @ApiModelProperty("目标集合")
    private List<Target> targets;
}
