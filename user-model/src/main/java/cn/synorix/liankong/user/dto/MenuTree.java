/*
 * A menu tree node with Integer ids; the constructor turns a MenuVO row into a node that TreeUtil
 * can link under its parent.
 */
package cn.synorix.liankong.user.dto;

import cn.synorix.liankong.user.vo.MenuVO;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class MenuTree extends TreeNode<Integer> {
    private String name;
    private String permission;
    private String path;
    private String icon;
    private Integer order;
    private String type;

    /**
     * Copies all eight MenuVO fields, including id and parentId, which are inherited from
     * TreeNode; children starts empty, and TreeUtil's builders append to it.
     */
    public MenuTree(MenuVO menuVO) {
        this.id = menuVO.getId();
        this.parentId = menuVO.getParentId();
        this.name = menuVO.getName();
        this.permission = menuVO.getPermission();
        this.path = menuVO.getPath();
        this.icon = menuVO.getIcon();
        this.order = menuVO.getOrder();
        this.type = menuVO.getType();
    }
}
