package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * Row of ofd_filedata: the bytes of an imported OFD file, kept by the import for the analysis.
 */
@Data
@Accessors(chain = true)
@TableName("ofd_filedata")
public class OfdFiledataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileuuid;
    private Long fileid;
    private byte[] filedata;
}
