/* Stand-in (host platform): a list view with a tree on its left. */
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView {
    TreeView getTreeView();

    void refresh();
}
