package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * A role type (role dimension) with its id and name; when it is validated, a null id or a blank
 * name is rejected, and the message for a blank name calls it the type name.
 */
@ApiModel("角色维度模型")
@Data
public class RoleTypeModel implements Serializable {
    @ApiModelProperty(value = "角色维度id", required = true)
    @NotNull(message = "角色维度id不能为空")
    private Integer id;
    @ApiModelProperty(value = "角色维度名称", required = true)
    @NotBlank(message = "类型名称不能为空")
    private String name;
}
