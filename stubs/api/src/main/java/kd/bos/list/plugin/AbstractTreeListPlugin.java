/* Stand-in (host platform): the base of tree list plug-ins (tree model and view, standard node click and search). */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;

/**
 * The base of tree list plug-ins: the tree model and view, tree initialization,
 * and the standard node click (the node becomes current, buildTreeListFilter, the list refreshes) and search.
 */
public class AbstractTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {

    public ITreeModel getTreeModel() {
        return ((ListView) getView()).getTreeModel();
    }

    public ITreeListView getTreeListView() {
        return (ITreeListView) getView();
    }

    public void initializeTree(EventObject e) {
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        ((ListView) getView()).treeNodeClicked(evt.getNodeId());
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public void search(SearchEnterEvent evt) {
        ((ListView) getView()).searchTree(evt.getText());
    }
}
