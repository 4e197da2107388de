/*
 * Maps one ofd_document row to a MyBatis-Plus entity; Lombok generates accessors, equals, hashCode
 * and toString over all fields, and setters return the instance for chaining.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
@TableName("ofd_document")
public class OfdDocumentEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileuuid;
    private Long fileid;
    private Integer docnum;
    private Integer version;
    /**
     * Boxed Boolean flags can stay null when unset, rather than defaulting to false.
     */
    private Boolean current;
    private Boolean hasannots;
    private Boolean hascustomtags;
    private Boolean hassignatures;
    private Boolean hasattachements;
    private Long pages;
}
