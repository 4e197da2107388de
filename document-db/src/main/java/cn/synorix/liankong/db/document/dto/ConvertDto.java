package cn.synorix.liankong.db.document.dto;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * A conversion row of the user's conversion list, with the name of the document it belongs to.
 */
@Data
public class ConvertDto {

    private Long id;

    private Long fileId;

    private String name;

    private String originalName;

    private String convertName;

    private Integer status;

    private Integer time;

    private LocalDateTime createDate;

    private LocalDateTime updateDate;

}
