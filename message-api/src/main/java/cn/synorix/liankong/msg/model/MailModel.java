/*
 * Carries one mail to send: a message type, the recipients, a title and the content, with Lombok
 * generating the accessors.
 */
package cn.synorix.liankong.msg.model;

import cn.synorix.liankong.msg.constant.ValidateConstant;
import cn.synorix.liankong.msg.types.MessageType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
@ApiModel(value = "MailModel", description = "邮件参数模型")
public class MailModel implements Serializable {
    @ApiModelProperty(value = "消息类型", example = "MAIL_MSG")
    private MessageType type;

    @ApiModelProperty(value = "收件邮箱列表", required = true, example = "[\"a@example.com\"]")
    @NotEmpty(message = ValidateConstant.receive)
    private String[] to;

    /**
     * title and content must each contain a non-whitespace character; the messages come from
     * ValidateConstant.
     */
    @ApiModelProperty(value = "邮件标题", required = true, example = "这是测试标题")
    @NotBlank(message = ValidateConstant.title)
    private String title;

    @ApiModelProperty(value = "邮件内容", required = true, example = "这是内容")
    @NotBlank(message = ValidateConstant.content)
    private String content;
}
