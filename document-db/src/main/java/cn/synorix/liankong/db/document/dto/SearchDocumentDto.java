package cn.synorix.liankong.db.document.dto;

import lombok.Data;

/**
 * A document the user may search in: its file and that file's id in the OFD database, and for
 * department documents the group it belongs to.
 */
@Data
public class SearchDocumentDto {

    private Long id;

    private String name;

    private Long fileId;

    private Long ofdId;

    private Long groupId;

}
