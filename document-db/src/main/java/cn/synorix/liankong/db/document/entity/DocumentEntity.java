package cn.synorix.liankong.db.document.entity;

import cn.synorix.liankong.db.document.handler.Jsonb;
import cn.synorix.liankong.db.document.handler.JsonbTypeHandler;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * A document or folder (type 0 folder, 1 file; state 0 active). attrs holds the jsonb attributes
 * such as share, bumen (department group id) and miji (clearance role name). Setters chain.
 */
@Data
@TableName(value = "document", autoResultMap = true)
@Accessors(chain = true)
public class DocumentEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String suffix;

    private Integer type;

    private Integer state;

    private Long parentId;

    private Long ownTargetId;

    private Long createTargetId;

    private Long fileId;

    private Long size;

    private Integer depth;

    private LocalDateTime createDate;

    private LocalDateTime updateDate;

    @TableField(typeHandler = JsonbTypeHandler.class)
    private Jsonb attrs;

    private String signInfo;

}
