/*
 * A name–value pair for one permission a share grants. `@NotBlank` rejects a null or blank name,
 * while the value may be null. Values are strings even when numeric, as in print=2.
 */
package cn.synorix.liankong.share.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * A policy permission: name (e.g. print, readPageType, readPage, expirationDate) and its value.
 */
@Data
@ApiModel(value = "SharePermission", description = "分享权限")
public class SharePermission implements Serializable {
    @ApiModelProperty(value = "权限名称", required = true, example = "print")
    @NotBlank(message = "权限名称不能为空")
    private String name;
    @ApiModelProperty(value = "权限值", example = "1")
    private String value;
}
