package cn.synorix.liankong.api.document.model;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * An upload in progress, kept in the uploadKeys cache under its upload key. documentId is the
 * target folder.
 */
@Data
@Accessors(chain = true)
public class UploadTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long createrId;
    private Long ownId;
    private Long documentId;
    private String name;
    private Long fileId;
    private Long size;
    private Long uploadSize;
    private String sign;
    private Map<String, Object> attrs;
}
