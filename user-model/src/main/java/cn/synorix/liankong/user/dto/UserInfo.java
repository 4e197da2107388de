/*
 * Groups a user model with its permission strings, role ids and role names; Lombok's builder
 * offers a fluent way to fill all four fields.
 */
package cn.synorix.liankong.user.dto;

import cn.synorix.liankong.user.model.UserModel;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class UserInfo implements Serializable {

    private UserModel user;
    private String[] permissions;
    private Integer[] roles;
    private String[] roleNames;

}
