/*
 * Query form for the user list that adds a name-or-login-name filter and a phone number to
 * BaseForm's fields, which equals and hashCode also compare.
 */
package cn.synorix.liankong.user.model;

import cn.synorix.liankong.web.BaseForm;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

@ApiModel("用户列表查询")
@Data
@EqualsAndHashCode(callSuper = true)
public class UserBaseForm extends BaseForm {
    @ApiModelProperty("姓名或登录名")
    private String name;
    @ApiModelProperty("手机号")
    private String phoneNumber;
}
