/*
 * Holds a share's own columns plus its owner's name and the detail rows of its shared documents.
 * Lombok `@Data` supplies the accessors, equals, hashCode and toString, and `@ApiModel` describes
 * the class in the Swagger docs.
 */
package cn.synorix.liankong.share.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * A share with its resources, as getShareDetail answers it.
 */
@Data
@ApiModel(value = "ShareModel", description = "分享详情")
public class ShareModel implements Serializable {
    private Long id;
    private String name;
    private String description;
    private String urlShort;
    private Long ownerId;
    private String ownerName;
    private LocalDateTime createDate;
    private Long parentId;
    private Integer count;
    private Integer state;
    private Integer depth;
    private Boolean visible;
    private List<ShareResourceModel> resources;
}
