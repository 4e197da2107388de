package cn.synorix.liankong.api.document.model;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Map;

import lombok.Data;

/**
 * A document as other services see it. Filled with BeanUtils.copyProperties from the document row,
 * so the property names match DocumentEntity; path is the stored file on the document host.
 */
@Data
public class DocumentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String suffix;
    private Integer type;
    private Integer state;
    private Long parentId;
    private Long ownTargetId;
    private Long createTargetId;
    private Long fileId;
    private Long size;
    private Integer depth;
    private LocalDateTime createDate;
    private LocalDateTime updateDate;
    private String signInfo;
    private Map<String, Object> attrs;
    private String path;
}
