package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * A menu item with the same fields as MenuVO; parentId places it in the menu tree, whose top-level
 * entries use 0.
 */
@ApiModel("菜单模型")
@Data
public class MenuModel implements Serializable {
    @ApiModelProperty("菜单id")
    private Integer id;
    @ApiModelProperty("菜单名称")
    private String name;
    @ApiModelProperty("权限标识")
    private String permission;
    @ApiModelProperty("前端路径")
    private String path;
    @ApiModelProperty("上级菜单id")
    private Integer parentId;
    @ApiModelProperty("图标")
    private String icon;
    /**
     * Sort position; MenuEntity stores this value in column sort_order.
     */
    @ApiModelProperty("排序")
    private Integer order;
    @ApiModelProperty("菜单类型")
    private String type;
}
