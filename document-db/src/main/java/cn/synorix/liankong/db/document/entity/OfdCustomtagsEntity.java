/*
 * Maps one row of the ofd_customtags table, holding a tag's content with its document number and
 * file keys; Lombok supplies accessors and chained setters.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
@TableName("ofd_customtags")
public class OfdCustomtagsEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileuuid;
    private Long fileid;

    private Integer docnum;
    private Integer customtagid;
    private String content;
}
