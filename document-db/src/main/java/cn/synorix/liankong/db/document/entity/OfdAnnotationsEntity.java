/*
 * Maps one row of the ofd_annotations table through MyBatis-Plus. Lombok generates accessors,
 * equals, hashCode and toString, and chained setters return the entity, so a row can be built in
 * one expression.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

@Data
@Accessors(chain = true)
@TableName("ofd_annotations")
public class OfdAnnotationsEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each row carries both a string and a numeric file key, and neither is marked as the table
     * id.
     */
    private String fileuuid;
    private Long fileid;

    private LocalDateTime lastmoddate;
    private Integer docnum;
    private Integer pagenum;
    private Integer annotid;
    private String type;
    private String subtype;
    //注释是否可见
    private Boolean visible;
    //注释是否可打印
    private Boolean print;
    //注释如果在屏幕上显示时，其大小不随缩放比例变化；否则，注释的大小及其所有属性随着屏幕上显示缩放的变化而变化
    private Boolean nozoom;
    //如果设置为true，由Rotate字段记录的旋转时，该注释保持其原始大小和方向
    private Boolean norotate;
    //该注释只能显示，不能被修改或删除
    private Boolean readonly;
    private String creator;
    private String remark;
}
