/*
 * Carries the settings of the outgoing mail account between client and service. Lombok generates
 * the accessors, equals, hashCode and toString. When validated, host must not be blank and port
 * must not be null. The other fields may be null; by its description, id is required only when
 * updating.
 */
package cn.synorix.liankong.msg.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@ApiModel(value = "MailConfigModel", description = "发件邮箱配置")
public class MailConfigModel implements Serializable {
    @ApiModelProperty(value = "配置id，更新时必填", example = "1")
    private Long id;

    @ApiModelProperty(value = "SMTP服务器", required = true, example = "smtp.example.com")
    @NotBlank(message = "邮箱服务器不能为空")
    private String host;

    @ApiModelProperty(value = "SMTP端口", required = true, example = "25")
    @NotNull(message = "邮箱端口不能为空")
    private Integer port;

    @ApiModelProperty(value = "协议，默认smtp", example = "smtp")
    private String protocol;

    @ApiModelProperty(value = "发件账号（发件地址）", example = "noreply@example.com")
    private String username;

    @ApiModelProperty(value = "发件密码")
    private String password;
}
