package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * Request body for adding a user to an organization or group, with the inviting user's id; it has
 * no validation constraints.
 */
@ApiModel("添加成员")
@Data
public class AddMemberModel implements Serializable {
    @ApiModelProperty("组织id或群组id")
    private Long id;
    @ApiModelProperty("用户id")
    private Long userId;
    @ApiModelProperty("邀请人id")
    private Long inviteBy;
}
