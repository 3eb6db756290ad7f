/* Stand-in (host platform): the tree of a tree list: its root, the current node, nodes added or refreshed. */
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();

    void setRoot(TreeNode root);

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);

    void addNodes(String parentId, List<TreeNode> nodes);

    void refreshNode(Object nodeId);

    void setNodeClickExpand(boolean expand);
}
