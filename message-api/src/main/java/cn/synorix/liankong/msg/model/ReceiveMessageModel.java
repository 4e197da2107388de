/*
 * Describes one inbox message as returned to a user. It combines a per-recipient id and state with
 * the shared fields of the message content, mirroring the columns of TMessageEntity and
 * TMessageContentEntity.
 */
package cn.synorix.liankong.msg.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@ApiModel(value = "ReceiveMessageModel", description = "收件箱中的一条站内信")
public class ReceiveMessageModel implements Serializable {
    @ApiModelProperty(value = "消息id，删除和标记已读时使用")
    private Long id;

    @ApiModelProperty(value = "状态：0 新消息（未拉取），1 未读，2 已读")
    private Integer state;

    private String type;
    private Long senderId;
    private String senderName;
    private String title;
    private String content;
    private LocalDateTime createTime;
}
