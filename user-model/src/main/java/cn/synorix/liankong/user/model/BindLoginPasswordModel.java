package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

/**
 * Request body carrying the login password to bind; when it is validated, a null, empty or
 * whitespace-only password is rejected.
 */
@ApiModel("绑定登录密码")
@Data
public class BindLoginPasswordModel implements Serializable {
    @ApiModelProperty(value = "登录密码", required = true)
    @NotBlank(message = "密码不能为空")
    private String password;
}
