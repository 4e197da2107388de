package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * An organization's id, name and organization code, without the owner and timestamps that
 * OrganizationEntity also holds.
 */
@ApiModel("组织模型")
@Data
public class OrganizationModel implements Serializable {
    @ApiModelProperty("组织id")
    private Integer id;
    @ApiModelProperty("组织名称")
    private String name;
    @ApiModelProperty("组织机构代码")
    private String code;
}
