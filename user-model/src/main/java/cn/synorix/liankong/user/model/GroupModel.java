package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * A group with its organization's name; GroupMapper fills it through a left join, so
 * organizationName is null when no organization row matches.
 */
@ApiModel("群组模型")
@Data
public class GroupModel implements Serializable {
    @ApiModelProperty("群组id")
    private Long id;
    @ApiModelProperty("群组名称")
    private String name;
    @ApiModelProperty("组织id")
    private Integer organizationId;
    @ApiModelProperty("组织名称")
    private String organizationName;
}
