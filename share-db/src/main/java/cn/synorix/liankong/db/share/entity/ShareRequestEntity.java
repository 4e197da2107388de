package cn.synorix.liankong.db.share.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 用户文件分享请求. type 0: request by phone, 1: request for a document; state 0: not audited,
 * 1: passed, 2: refused.
 */
@Data
@Accessors(chain = true)
@TableName("share_request")
public class ShareRequestEntity implements Serializable {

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
     * 目标类型
     */
    private String targetType;

    /**
     * 目标值
     */
    private String targetValue;

    /**
     * 处理时间
     */
    private LocalDateTime disposeDate;

    /**
     * 申请类型
     */
    private Integer type;

    /**
     * 审核状态
     */
    private Integer state;
}
