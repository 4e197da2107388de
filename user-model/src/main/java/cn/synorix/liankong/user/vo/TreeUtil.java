/*
 * Links flat lists of TreeNode objects in place by appending each node to the children of the node
 * whose id equals its parentId; both builders change the given nodes and return some of those same
 * objects.
 */
package cn.synorix.liankong.user.vo;

import cn.synorix.liankong.user.dto.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Builds trees from flat node lists: the nodes whose parent is root become the top level.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TreeUtil {

    // Compares every pair of nodes, so every node gets its children whatever the list order is.
    // For example, with nodes 1 (parent 0) and 2 (parent 1) and root 0, it returns [1], with 2
    // among 1's children.
    public static <T extends TreeNode> List<T> build(List<T> treeNodes, Object root) {
        List<T> trees = new ArrayList<>();
        for (T treeNode : treeNodes) {
            if (Objects.equals(root, treeNode.getParentId())) {
                trees.add(treeNode);
            }
            for (T node : treeNodes) {
                if (Objects.equals(treeNode.getId(), node.getParentId())) {
                    treeNode.getChildren().add(node);
                }
            }
        }
        return trees;
    }

    // Makes the same links by recursion from each top-level node downward, so only nodes reachable
    // from root get their children filled; a parentId cycle below root recurses until the stack
    // overflows.
    public static <T extends TreeNode> List<T> buildByRecursive(List<T> treeNodes, Object root) {
        List<T> trees = new ArrayList<>();
        for (T treeNode : treeNodes) {
            if (Objects.equals(root, treeNode.getParentId())) {
                trees.add(findChildren(treeNode, treeNodes));
            }
        }
        return trees;
    }

    private static <T extends TreeNode> T findChildren(T treeNode, List<T> treeNodes) {
        for (T node : treeNodes) {
            if (Objects.equals(treeNode.getId(), node.getParentId())) {
                treeNode.getChildren().add(findChildren(node, treeNodes));
            }
        }
        return treeNode;
    }
}
