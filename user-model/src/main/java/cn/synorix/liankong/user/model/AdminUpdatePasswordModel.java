package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * Request body an administrator sends to set a user's password; when it is validated, a null
 * userId or a null, empty or whitespace-only newPassword is rejected with the messages given.
 */
@ApiModel("管理员修改用户密码")
@Data
public class AdminUpdatePasswordModel implements Serializable {
    @ApiModelProperty(value = "用户id", required = true)
    @NotNull(message = "用户id不能为空")
    private Long userId;
    @ApiModelProperty(value = "新密码", required = true)
    @NotBlank(message = "新密码不能为空")
    private String newPassword;
}
