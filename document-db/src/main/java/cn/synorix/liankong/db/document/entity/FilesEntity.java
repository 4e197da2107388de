/*
 * MyBatis-Plus maps this Lombok bean to the files table, holding a file's sign, size, storage type
 * and key, encryption settings, state, upload size and ofdId.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@TableName("files")
@Accessors(chain = true)
public class FilesEntity implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances still be read after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private String sign;

    private Long size;

    private String storeType;

    private String storeKey;

    private String encryptType;

    private String encryptKey;

    private String encryptVi;

    private String encryptSalt;

    private Integer state;

    private Long uploadSize;

    private Long ofdId;

}
