package cn.synorix.liankong.user.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the menu, role and group trees that TreeUtil builds.
 */
@Data
public class TreeNode<ID> implements Serializable {
    protected ID id;
    protected ID parentId;
    protected List<TreeNode<ID>> children = new ArrayList<>();
}
