/*
 * A role tree node with Integer ids, adding the role's name, code, role type and description.
 */
package cn.synorix.liankong.user.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RoleTree extends TreeNode<Integer> {
    private String name;
    private String code;
    private Integer type;
    private String description;
}
