/*
 * Holds one row of the ofd_signatures table, describing one signature in an OFD file: the file and
 * document it belongs to, its identifier number, signing time kept as plain text, type, provider,
 * organization, version and signature method.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * With chain = true each setter returns this, so a row can be filled in one expression.
 */
@TableName(value = "ofd_signatures")
@Data
@Accessors(chain = true)
public class OfdSignaturesEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文件UUID
     */
    private String fileuuid;

    /**
     * 文件ID
     */
    private Long fileid;

    /**
     * 签章时间
     */
    private String signaturedate;

    /**
     * 文档序号
     */
    private Integer docnum;

    /**
     * 标识符序号
     */
    private Integer signatureid;

    /**
     * 签章类型
     */
    private String type;

    /**
     * 签章提供商名称
     */
    private String providername;

    /**
     * 签章机构
     */
    private String company;

    /**
     * 签章版本
     */
    private String version;

    /**
     * 签名方法
     */
    private String signaturemethod;

}
