/* Stand-in (host platform): a tree control: the nodes added to it; node clicks go to its listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.mvc.list.ListView;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeQueryListener> queryListeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        add(clickListeners, listener);
    }

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        add(queryListeners, listener);
    }

    /**
     * The platform's tree applies these node calls on the client. This stub only changes its local
     * node list (focusNode and expand not even that) and records each call.
     */
    public void deleteAllNodes() {
        nodes.clear();
        record("tree", "clear");
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
        record("tree", "add " + node);
    }

    public void addNodes(List<TreeNode> list) {
        nodes.addAll(list);
        record("tree", "add " + list.stream().map(String::valueOf).collect(Collectors.joining(", ", "[", "]")));
    }

    public void focusNode(TreeNode node) {
        record("tree", "focus " + node.getId());
    }

    public void expand(String nodeId) {
        record("tree", "expand " + nodeId);
    }

    // ---------------------------------------------------------------- host side

    /** A node added to this tree, or of the tree list's model. */
    public TreeNode findNode(String id) {
        for (TreeNode n : nodes) {
            TreeNode found = n.getTreeNode(id);
            if (found != null) {
                return found;
            }
        }
        if (getView() instanceof ListView) {
            ITreeModel model = ((ListView) getView()).getTreeModel();
            if (model.getRoot() != null) {
                return model.getRoot().getTreeNode(id);
            }
        }
        return null;
    }

    /** The user clicked a node: its click listeners (and the extra ones given) get it. */
    public void click(String nodeId, List<? extends TreeNodeClickListener> extra) {
        TreeNode node = findNode(nodeId);
        String parentId = null;
        if (node != null) {
            parentId = node.getParentid();
        } else {
            for (TreeNode n : nodes) {
                if (n.getChildren() != null && n.getChildren().stream().anyMatch(c -> nodeId.equals(c.getId()))) {
                    parentId = n.getId();
                }
            }
        }
        List<TreeNodeClickListener> all = new ArrayList<>(clickListeners);
        for (TreeNodeClickListener l : extra) {
            add(all, l);
        }
        TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
        for (TreeNodeClickListener l : all) {
            l.treeNodeClick(e);
        }
    }
}
