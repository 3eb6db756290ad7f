/* Stand-in (host platform): the view of a list (a form with list plug-ins), with its list control and tree. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The view of a list (a form with list plug-ins). Its list control "billlistap"
 * shows the rows of the list's entity (the show parameter's billFormId, else the definition's control
 * "entity", else the form itself when it has a table); list plug-ins get every toolbar's item clicks;
 * tree list plug-ins get the tree's node clicks and the tree model (root, current node).
 */
public class ListView extends FormView implements ITreeListView {
    private static final String LIST_KEY = "billlistap";
    private final TreeModel treeModel = new TreeModel();

    public ListView(String formId, FormShowParameter parameter, FormView parent) {
        super(formId, parameter, parent);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return getBillList().getSelectedRows();
    }

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public TreeView getTreeView() {
        return getControl(treeKey());
    }

    @Override
    public void refresh() {
        getBillList().refresh();
    }

    public BillList getBillList() {
        return getControl(LIST_KEY);
    }

    // ---------------------------------------------------------------- opening and operations

    @Override
    protected void beforeData(EventObject e) {
        fireTree(p -> p.initializeTree(e));
    }

    @Override
    protected void bindData() {
        getBillList().refresh();
    }

    @Override
    protected String defaultControlType(String key) {
        if (LIST_KEY.equals(key)) {
            return "billlist";
        }
        if ("toolbarap".equals(key)) {
            return "toolbar";
        }
        if ("treeview".equals(key)) {
            return "treeview";
        }
        return super.defaultControlType(key);
    }

    @Override
    protected String listEntity() {
        FormShowParameter p = getFormShowParameter();
        if (p instanceof ListShowParameter && ((ListShowParameter) p).getBillFormId() != null) {
            return ((ListShowParameter) p).getBillFormId();
        }
        return Definitions.exists(formId) && Definitions.get(formId).getString("table") != null ? formId : null;
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        return getSelectedRows();
    }

    /** A data operation on the selected rows; the list is read again. */
    @Override
    protected OperationResult dataOperation(String type) {
        BillList list = getBillList();
        Object[] found = Orm.load(Definitions.type(list.getEntity()), list.getSelectedRows().getPrimaryKeyValues());
        DynamicObject[] objs = new DynamicObject[found.length];
        for (int i = 0; i < found.length; i++) {
            objs[i] = (DynamicObject) found[i];
        }
        return OperationServiceHelper.executeOperate(type, list.getEntity(), objs, null);
    }

    @Override
    protected void afterOperation(String type) {
        if (List.of("save", "submit", "unsubmit", "audit", "unaudit", "delete", "enable", "disable").contains(type)) {
            getBillList().refresh();
        }
    }

    @Override
    protected void newData() {
        showBill(null);
    }

    @Override
    protected List<? extends ItemClickListener> itemClickListeners() {
        return plugins.stream().filter(p -> p instanceof AbstractListPlugin).collect(Collectors.toList());
    }

    @Override
    protected List<? extends TreeNodeClickListener> treeClickListeners() {
        return plugins.stream().filter(p -> p instanceof AbstractTreeListPlugin)
                .map(p -> (TreeNodeClickListener) p).collect(Collectors.toList());
    }

    /** A hyperlink of the list (an entry field of the form: of its grid): billListHyperLinkClick, then the bill opens. */
    @Override
    public void link(String field, int row) {
        if (model.entryOf(field) != null) {
            super.link(field, row);
            return;
        }
        BillList list = getBillList();
        list.select(new int[]{row});
        ListSelectedRow current = list.rowInfo(row);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(list, field, row, current));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            showBill(current.getPrimaryKeyValue());
        }
    }

    /** Shows a bill of the list (none: a new one) after beforeShowBill. */
    private void showBill(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(getBillList().getEntity());
        p.setPkId(pk);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(this, p);
        fireList(l -> l.beforeShowBill(e));
        showForm(p);
    }

    /** The standard node click of a tree list: the node becomes current, buildTreeListFilter, the list is read again. */
    public void treeNodeClicked(Object nodeId) {
        treeModel.setCurrentNodeId(nodeId);
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(this, nodeId);
        fireTree(p -> p.buildTreeListFilter(e));
        getBillList().refresh();
    }

    /** The standard tree search: the first node whose text contains the text becomes current and the list is read again. */
    public void searchTree(String text) {
        List<TreeNode> found = new ArrayList<>();
        if (treeModel.getRoot() != null) {
            treeModel.getRoot().iterate(Integer.MAX_VALUE, n -> {
                if (found.isEmpty() && n != treeModel.getRoot() && n.getText() != null && n.getText().contains(text)) {
                    found.add(n);
                }
            });
        }
        if (!found.isEmpty()) {
            getTreeView().focusNode(found.get(0));
            treeNodeClicked(found.get(0).getId());
        }
    }

    /** The search box of a tree list: the tree list plug-ins search the tree (once, if not already told). */
    @Override
    protected void searchEntered(SearchEnterEvent e, List<SearchEnterListener> notified) {
        fireTree(p -> {
            if (!notified.contains(p)) {
                p.search(e);
            }
        });
    }

    private void fireTree(java.util.function.Consumer<AbstractTreeListPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (p instanceof AbstractTreeListPlugin) {
                event.accept((AbstractTreeListPlugin) p);
            }
        }
    }

    /** The tree of a tree list. */
    private class TreeModel implements ITreeModel {
        private TreeNode root;
        private Object currentNodeId;

        @Override
        public TreeNode getRoot() {
            return root;
        }

        @Override
        public void setRoot(TreeNode root) {
            this.root = root;
            record("tree " + treeKey() + " root " + root + " " + (root.getChildren() == null ? "[]" : root.getChildren()));
        }

        @Override
        public Object getCurrentNodeId() {
            return currentNodeId != null ? currentNodeId : root == null ? null : root.getId();
        }

        @Override
        public void setCurrentNodeId(Object nodeId) {
            this.currentNodeId = nodeId;
        }

        @Override
        public void addNodes(String parentId, List<TreeNode> nodes) {
            TreeNode parent = root == null ? null : root.getTreeNode(parentId);
            if (parent != null) {
                for (TreeNode n : nodes) {
                    if (parent.getChildren() == null || parent.getChildren().stream().noneMatch(c -> c.getId().equals(n.getId()))) {
                        parent.addChild(n);
                    }
                }
                record("tree " + treeKey() + " add " + parentId + " " + nodes);
            }
        }

        @Override
        public void refreshNode(Object nodeId) {
            RefreshNodeEvent e = new RefreshNodeEvent(ListView.this, nodeId);
            fireTree(p -> p.refreshNode(e));
            TreeNode node = root == null ? null : root.getTreeNode(String.valueOf(nodeId));
            if (e.getChildNodes() != null && node != null) {
                node.setChildren(e.getChildNodes());
                record("tree " + treeKey() + " refresh " + nodeId + " " + e.getChildNodes());
            }
        }

        @Override
        public void setNodeClickExpand(boolean expand) {
            // the stand-in's tree has no expanding to switch
        }
    }
}
