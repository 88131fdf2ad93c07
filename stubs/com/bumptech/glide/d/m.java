package com.bumptech.glide.d;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Set;

/**
 * Stands in for Glide's {@link RequestManagerTreeNode} under its obfuscated name, wrapping the
 * real one.
 */
public class m implements RequestManagerTreeNode {
    private final RequestManagerTreeNode treeNode;

    public m(RequestManagerTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    @Override
    public Set<RequestManager> getDescendants() {
        return treeNode.getDescendants();
    }
}
