/*
 * Maps one row of the ofd_attachments table through MyBatis-Plus, with Lombok-generated accessors
 * and chained setters that return the entity.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

@Data
@Accessors(chain = true)
@TableName("ofd_attachments")
public class OfdAttachmentsEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileuuid;
    private Long fileid;

    private LocalDateTime creationdate;
    private LocalDateTime moddate;
    //附件中数据的字节数量
    private Double size;
    private Integer docnum;
    private Integer attchmentid;
    //此附件是否可见
    private Boolean visible;
    //此附件中数据的原始文件名或创建它的应用程序名
    private String name;
    //附件中数据的格式化文件类型
    private String format;
    //附件中数据的文件用途类型
    private String usage;
}
