/*
 * Serializable share definition that validation checks as a whole, including its nested resource,
 * permission and target entries. It can be built with the builder, the all-arguments constructor
 * or setters. Equality covers every field, lists included.
 */
package cn.synorix.liankong.share.model;

import cn.synorix.liankong.policy.types.ResourceAccessTypes;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Builder
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@ApiModel(value = "Share", description = "分享模型")
public class Share implements Serializable {
    /**
     * Neither id nor urlShort is validated, so a new share can arrive without them.
     */
    private Long id;
    private String urlShort;
    @ApiModelProperty(value = "分享名称", required = true, example = "我是分享")
    @NotBlank(
            message = "分享名称不能空"
    )
    private String name;
    @ApiModelProperty(value = "分享介绍", required = true, example = "分享介绍")
    private String description;
    @ApiModelProperty(value = "分享父级id序号")
    private Long parentId;
    @ApiModelProperty(value = "分享发起人id序号")
    private Long ownerId;
    @ApiModelProperty(value = "分享创建时间")
    private LocalDateTime createDate;
    @Valid
    @NotEmpty(
            message = "分享资源列表不能为空"
    )
    @Size(
            min = 1,
            message = "分享至少有一个资源"
    )
    private List<ShareResource> resources;
    @ApiModelProperty(value = "配置权限集合")
    @Valid
    private List<SharePermission> permissions;
    @ApiModelProperty(value = "配置目标集合")
    @Valid
    private List<ShareTarget> targets;
    /**
     * Must be non-null for validation to pass.
     */
    @ApiModelProperty(value = "发布类型", required = true, example = "public")
    @NotNull(
            message = "访问权限类型不能空"
    )
    private ResourceAccessTypes accessType;
}
