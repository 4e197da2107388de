/*
 * Maps a row of the file_convert table through MyBatis-Plus; Lombok supplies the accessors, a
 * builder and both constructors.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * One OFD conversion of a stored file: originalName is "sign.ext", convertName "sign.ofd", time the
 * number of attempts.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@TableName("file_convert")
public class ConvertEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The named values of status; the class names no other numbers.
     */
    public static final Integer NORMAL_STATUS = 0;

    public static final Integer FAILED_STATUS = 1;

    private Long id;

    private Long fileId;

    private String originalName;

    private String convertName;

    private Integer status;

    private Integer time;

    private LocalDateTime createDate;

    private LocalDateTime updateDate;

}
