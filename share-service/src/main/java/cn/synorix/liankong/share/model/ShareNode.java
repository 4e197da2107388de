/*
 * One share in a share chain: its id, the share it was re-shared from, its owner and owner name,
 * and its depth. Lombok `@Data` generates the accessors.
 */
package cn.synorix.liankong.share.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 分享链节点
 */
@Data
@ApiModel(value = "ShareNode", description = "分享链节点")
public class ShareNode implements Serializable {
    private Long shareId;
    private Long parentId;
    private Long ownerId;
    private String userName;
    private LocalDateTime createDate;
    private String description;
    private Integer count;
    private Integer depth;
    private Integer state;
}
