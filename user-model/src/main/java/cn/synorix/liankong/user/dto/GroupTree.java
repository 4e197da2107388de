/*
 * A tree node for groups with Long ids, adding the group's name, organization id and owner.
 */
package cn.synorix.liankong.user.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GroupTree extends TreeNode<Long> {
    private String name;
    private Integer organizationId;
    private Long owner;
}
