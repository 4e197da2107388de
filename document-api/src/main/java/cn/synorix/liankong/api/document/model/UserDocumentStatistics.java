/*
 * Serializable holder of per-user document counts: uploaded, shared and a total count.
 */
package cn.synorix.liankong.api.document.model;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates accessors; boxed Integer fields stay null until set.
 */
@Data
public class UserDocumentStatistics implements Serializable {

    /**
     * 用户上传的文档数
     */
    private Integer userUploadCount;

    /**
     * 用户分享的文档数
     */
    private Integer userShareCount;

    /**
     * 文档数量
     */
    private Integer count;
}
