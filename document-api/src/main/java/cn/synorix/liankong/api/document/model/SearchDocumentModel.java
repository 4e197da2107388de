package cn.synorix.liankong.api.document.model;

import java.io.Serializable;

import lombok.Data;

/**
 * One full-text search hit: the page of a document where the text was found, with a snippet.
 */
@Data
public class SearchDocumentModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long documentId;
    private String title;
    private Long fileId;
    private Long pageNum;
    private String textContent;
    private Long groupId;
    private String groupName;
    private Integer organizationId;
    private String organizationName;
}
