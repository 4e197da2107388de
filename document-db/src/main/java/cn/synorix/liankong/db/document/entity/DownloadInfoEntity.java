/*
 * MyBatis-Plus maps this Lombok bean to the download_info table. Each row links a user and a
 * document with a download type, two sizes and several encryption key fields.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@TableName("download_info")
@Accessors(chain = true)
public class DownloadInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long userId;

    private Long documentId;

    private String downloadType;

    private Long size;

    private Long downloadSize;

    private String encryptType;

    private String encryptAesKey;

    private String encryptRsaKey;

    private String encryptRsaPub;

}
