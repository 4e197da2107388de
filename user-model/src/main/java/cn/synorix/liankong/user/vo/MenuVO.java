package cn.synorix.liankong.user.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * A menu of a role, with the permission it grants.
 */
@Data
public class MenuVO implements Serializable {
    private Integer id;
    private String name;
    private String permission;
    private String path;
    private Integer parentId;
    private String icon;
    private Integer order;
    private String type;
}
