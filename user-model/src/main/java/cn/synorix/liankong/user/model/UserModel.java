/*
 * Carries a user's account, profile and login-time fields as a serializable bean, with Swagger
 * annotations for API docs and Bean Validation constraints applied wherever validation is
 * triggered.
 */
package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@ApiModel("用户模型")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UserModel implements Serializable {


    @ApiModelProperty("用户id")
    private Long id;
    @ApiModelProperty(value = "用户登录名",required = true)
    @NotNull(message = "用户登录名不能为空")
    @Size(min = 4,max = 32,message = "用户登录名在在4-32位之间")
    private String loginName;
    @ApiModelProperty(value = "登陆密码",required = true)
    @Size(min = 8,max = 32,message = "登陆密码在在4-32位之间")
    private String loginPassword;
    @ApiModelProperty("姓名")
    @Size(min = 2,max = 32,message = "用户名在在2-32位之间")
    private String name;
    @ApiModelProperty("性别")
    private Integer sex;
    @ApiModelProperty("头像地址")
    private String faceUrl;
    @ApiModelProperty("生日")
    private LocalDateTime brithday;
    /**
     * required=true only affects the API docs; with no constraint annotation, a null phone number
     * still passes validation.
     */
    @ApiModelProperty(value = "手机号",required = true)
    private String phoneNumber;
    @ApiModelProperty("邮件地址")
    private String emailAddress;
    @ApiModelProperty("随机数")
    private String salt;
    @ApiModelProperty("是否锁定")
    private Integer locked;
    @ApiModelProperty("加密版本")
    private Integer version;
    private LocalDateTime createDate;
    private LocalDateTime loginDate;
    private LocalDateTime lastLoginDate;

}
