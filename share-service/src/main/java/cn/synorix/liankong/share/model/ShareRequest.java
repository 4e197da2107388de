/*
 * Asks for access to one share for one target. A validated request fails when `shareId` or
 * `targetType` is null, or when `targetValue` is null or blank. `GlobalExceptionHandler` then
 * answers with the first violation message and the validation error code.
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
@ApiModel(value = "ShareRequest", description = "订阅申请")
public class ShareRequest implements Serializable {
    @ApiModelProperty(value = "分享id", required = true)
    @NotNull(message = "分享id不能空")
    private Long shareId;
    @ApiModelProperty(value = "目标类型", required = true, example = "TARGET_ID")
    @NotNull(message = "目标类型不能为空")
    private TargetTypes targetType;
    @ApiModelProperty(value = "目标值", required = true)
    @NotBlank(message = "目标值不能为空")
    private String targetValue;
}
