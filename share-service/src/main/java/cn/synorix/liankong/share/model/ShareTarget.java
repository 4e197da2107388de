/*
 * Whom a share goes to: a target type and a value read according to it, such as a user id for
 * `TARGET_ID` or a phone number for `TARGET_PHONE`. Both fields must be present when validated.
 */
package cn.synorix.liankong.share.model;

import cn.synorix.liankong.share.types.TargetTypes;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@ApiModel(value = "ShareTarget", description = "分享目标")
public class ShareTarget implements Serializable {
    @ApiModelProperty(value = "目标类型", required = true, example = "TARGET_PHONE")
    @NotNull(message = "目标类型不能为空")
    private TargetTypes targetType;
    @ApiModelProperty(value = "目标值", required = true, example = "13800000001")
    @NotBlank(message = "目标值不能为空")
    private String targetValue;
}
