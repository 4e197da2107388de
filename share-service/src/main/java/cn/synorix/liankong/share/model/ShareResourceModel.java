package cn.synorix.liankong.share.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * A shared document: the share's resource row plus the document's name, dates, type and suffix.
 */
@Data
@ApiModel(value = "ShareResourceModel", description = "分享资源详情")
public class ShareResourceModel implements Serializable {
    private Long id;
    private Long shareId;
    private Long documentId;
    private Long resourceId;
    private Integer readCount;
    private Integer downloadCount;
    private Integer state;
    private String documentName;
    private LocalDateTime createDate;
    private LocalDateTime updateDate;
    private Integer type;
    private String suffix;
}
