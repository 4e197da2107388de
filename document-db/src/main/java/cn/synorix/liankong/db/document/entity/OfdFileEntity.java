/*
 * Maps one ofd_file row to a MyBatis-Plus entity, with Lombok-generated accessors, value equality
 * over all fields and chained setters that return the instance.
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
@TableName("ofd_file")
public class OfdFileEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String filename;
    private String fileuuid;
    private Long fileid;
    /**
     * Boxed Integer, so an unset count stays null rather than zero.
     */
    private Integer doccount;
    private String strategy;
    private String fileinfo;
    private String thumbnail;
}
