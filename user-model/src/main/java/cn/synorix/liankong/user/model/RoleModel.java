package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * A role with its role-type id and its parent role id; parentId places it in the role tree, where
 * RoleEntity uses 0 for top-level roles.
 */
@ApiModel("角色模型")
@Data
public class RoleModel implements Serializable {
    @ApiModelProperty("角色id")
    private Integer id;
    @ApiModelProperty("角色名称")
    private String name;
    @ApiModelProperty("角色编码")
    private String code;
    @ApiModelProperty("角色维度id")
    private Integer type;
    @ApiModelProperty("上级角色id")
    private Integer parentId;
    @ApiModelProperty("角色描述")
    private String description;
}
