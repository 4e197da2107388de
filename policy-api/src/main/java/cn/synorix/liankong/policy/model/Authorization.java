/*
 * Request model for one grant, pairing permissions, resources and targets. When the object is
 * validated, at least one resource is required, and each list's elements are validated in turn.
 */
package cn.synorix.liankong.policy.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <p>
 * 描述 授权参数模型
 * </p>
 *
 */
@Data
@ToString
@EqualsAndHashCode
@ApiModel(value = "Authorization", description = "授权参数模型")
public class Authorization implements Serializable {

    private static final long serialVersionUID = -4161879912616759624L;


    @Valid
    @ApiModelProperty(value = "授权权限集合")
    private List<Permission> permissions;

    /**
     * 资源模型集合
     */
    @Valid
    @ApiModelProperty(value = "授权资源集合", required = true)
    @NotEmpty(message = "资源列表不能为空")
    @Size(min = 1, message = "至少有一个资源")
    private List<Resource> resources;

    /**
     * 资源目标模型集合
     */
    @Valid
    @ApiModelProperty(value = "授权目标集合")
    private List<Target> targets;

}
