/*
 * Carries a site-message request (type, sender, receivers, title, body) as a serializable Lombok
 * bean, with Bean Validation constraints checked wherever it is validated and Swagger annotations
 * describing it.
 */
package cn.synorix.liankong.msg.model;

import cn.synorix.liankong.msg.constant.ValidateConstant;
import cn.synorix.liankong.msg.types.MessageType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@ApiModel(value = "SiteMessageModel", description = "站内信参数模型")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SiteMessageModel implements Serializable {
    /**
     * Builder.Default keeps SITE_MSG_U when the builder never sets type; the no-arg constructor
     * also gets it from the initializer.
     */
    @ApiModelProperty(value = "站内信类型", notes = "个人，平台，组织", example = "群组消息类型：SITE_MSG_U")
    @NotNull(message = ValidateConstant.type)
    @Builder.Default
    private MessageType type = MessageType.SITE_MSG_U;

    @ApiModelProperty(value = "站内信发送者id", required = true, example = "123")
    @NotNull(message = ValidateConstant.sender)
    private Long senderId;

    /**
     * NotNull accepts an empty name, unlike the NotBlank title and content.
     */
    @ApiModelProperty(value = "站内信发送者昵称", required = true, example = "海贼王")
    @NotNull(message = ValidateConstant.sender)
    private String senderName;

    /**
     * A null list fails only NotEmpty, while an empty list fails both NotEmpty and Size, reporting
     * two messages.
     */
    @ApiModelProperty(value = "站内信接收者id列表", required = true, example = "[1234,567,89]")
    @NotEmpty(message = ValidateConstant.receive)
    @Size(min = 1, message = "至少有一个收件人")
    private List<Long> receiveId;

    @ApiModelProperty(value = "站内信标题", required = true, example = "这是测试标题")
    @NotBlank(message = ValidateConstant.title)
    private String title;

    @ApiModelProperty(value = "站内信内容", required = true, example = "这是内容")
    @NotBlank(message = ValidateConstant.content)
    private String content;
}
