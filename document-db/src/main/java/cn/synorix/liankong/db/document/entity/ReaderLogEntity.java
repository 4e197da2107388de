/*
 * Maps a row of reader_log through MyBatis-Plus; the user's name and phone and the document's name
 * are kept on the row beside their ids.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * One opening of a document in the reader. Setters chain.
 */
@Data
@TableName("reader_log")
@Accessors(chain = true)
public class ReaderLogEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long userId;

    private String userName;

    private String phone;

    private Long documentId;

    private String documentName;

    private LocalDateTime createDate;

}
