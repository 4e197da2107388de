/*
 * A permission as API callers see it: a name and a value, with accessors, equals and hashCode from
 * Lombok @Data. It is Serializable so it can be held inside Resource and Target.
 */
package cn.synorix.liankong.policy.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 描述 权限信息
 * </p>
 */
@Data
@ApiModel(value = "Permission", description = "权限信息")
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("权限名称")
    private String name;

    @ApiModelProperty("权限值")
    private String value;
}
