package cn.synorix.liankong.db.share.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 文件分享表. Ids are filled by MyBatis-Plus (ASSIGN_ID) on insert.
 */
@Data
@Accessors(chain = true)
@TableName("share")
public class ShareEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键id
     */
    private Long id;

    /**
     * 分享发起人id
     */
    private Long ownerId;

    /**
     * 分享发起人名称
     */
    private String ownerName;

    /**
     * 分享短码
     */
    private String urlShort;

    /**
     * 创建时间
     */
    private LocalDateTime createDate;

    /**
     * 分享介绍
     */
    private String description;

    /**
     * 上级分享id
     */
    private Long parentId;

    /**
     * 下级分享数
     */
    private Integer count;

    /**
     * 状态
     */
    private Integer state;

    /**
     * 分享层级
     */
    private Integer depth;

    /**
     * 分享名称
     */
    private String name;

    /**
     * 是否可见
     */
    private Boolean visible;
}
