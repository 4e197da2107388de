/*
 * Adds role ids and a new password to the user model fields, with Lombok-made accessors and
 * constructors.
 */
package cn.synorix.liankong.user.dto;

import cn.synorix.liankong.user.model.UserModel;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserDTO extends UserModel implements Serializable {

    /**
     * Validation rejects a null or empty list, so at least one role id must be given.
     */
    @ApiModelProperty(value = "角色id集合")
    @NotEmpty(message = "请分配角色")
    private List<Integer> role;

    @ApiModelProperty(value = "新密码")
    private String newpassword;


}
