/*
 * Tree node for the share authorization chain. Each ShareChain copies the fields of a ShareNode
 * and keeps its own list of child chains.
 */
package cn.synorix.liankong.share.model;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;

/**
 * 字节点构建
 */
@Data
@ApiModel(value = "ShareChain", description = "授权链")
public class ShareChain extends ShareNode {
    /**
     * 子节点集合
     */
    private List<ShareChain> children;


    /**
     * Delegates with null, which yields a node with unset fields and an empty child list.
     */
    public ShareChain() {
        this(null);
    }

    /**
     * Copies nine node fields when a node is given. The child list is always created, so callers
     * can add children without a null check.
     */
    public ShareChain(ShareNode node) {
        if (Objects.nonNull(node)) {
            setShareId(node.getShareId());
            setParentId(node.getParentId());
            setOwnerId(node.getOwnerId());
            setUserName(node.getUserName());
            setCreateDate(node.getCreateDate());
            setDescription(node.getDescription());
            setCount(node.getCount());
            setDepth(node.getDepth());
            setState(node.getState());
        }
        this.children = new ArrayList<>();
    }
}
