/*
 * Maps one share_resource_info row linking a share to a resource and its directory, with read and
 * download counters and a state.
 */
package cn.synorix.liankong.db.share.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Builder
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
@TableName("share_resource_info")
public class ShareResourceInfoEntity implements Serializable {

    /**
     * Fixed serialization version for serialized instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键id
     */
    private Long id;

    /**
     * 分享id
     */
    private Long shareId;

    /**
     * 资源目录id
     */
    private Long documentId;

    /**
     * 资源id
     */
    private Long resourceId;


    /**
     * 阅读次数
     */
    private Integer readCount;

    /**
     * 下载次数
     */
    private Integer downloadCount;

    /**
     * 状态
     */
    private Integer state;


}
