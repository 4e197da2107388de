package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * Request body for handing an organization, given by its Integer id, to another user, who becomes
 * the new owner.
 */
@ApiModel("转让组织")
@Data
public class TransferOwnerModel implements Serializable {
    @ApiModelProperty("组织id")
    private Integer id;
    @ApiModelProperty("新所有者用户id")
    private Long targetUserId;
}
