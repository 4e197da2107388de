/*
 * Maps one ofd_metadata row to a MyBatis-Plus entity; Lombok generates accessors, equals, hashCode
 * and toString over all fields, and setters return the instance for chaining.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
@TableName("ofd_metadata")
public class OfdMetadataEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileuuid;
    private String docuuid;
    private Long fileid;
    private LocalDateTime createdate;
    private LocalDateTime moddate;
    private Integer docnum;
    private String docusage;
    private String title;
    private String author;
    private String subject;
    /**
     * abstract is a reserved Java word, so the field is renamed and this annotation maps it back
     * to the abstract column.
     */
    @TableField("abstract")
    private String abstractName;
    private String keywords;
    private String creator;
    private String creatorversion;
    private String customdata;
}
