package cn.synorix.liankong.user.vo;

import lombok.Data;

import java.io.Serializable;

@Data
public class RoleMenuVO implements Serializable {
    private Integer roleId;
    /**
     * Menu ids separated by commas.
     */
    private String menuIds;
}
