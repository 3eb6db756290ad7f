/*
 * Drives a list form's left tree of cloud, app and menu nodes and keeps the page cache in step
 * with the chosen node. Before data binding the tree is rebuilt with a root node and all clouds.
 * Children of cloud_ and app_ nodes are loaded from TreeDataDao only when a node is queried or
 * clicked. A click on a menu_ node caches its form id and number, and any other click clears them.
 * A search replays a click on the found node, so both paths end in afterTreeNodeFocus, which
 * subclasses implement.
 */
package kd.bos.print.business.scheme.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.business.scheme.dao.TreeDataDao;
import kd.bos.print.business.scheme.entity.Tuple4;
import kd.bos.print.business.scheme.util.PageCacheUtils;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin  implements SearchEnterListener,TreeNodeClickListener,TreeNodeQueryListener {

    /**
     * Control keys must match the form layout; registerListener and every tree method look the
     * controls up by these.
     */
    private final static String TREE_WIDGET_KEY = "tree";
    private final static String SEARCH_WIDGET_KEY = "searchap";

    /**
     * Resource project name passed to ResManager for localised texts.
     */
    private final static String TYPE_KEY = "bos-print-business";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeLeft = this.getControl(TREE_WIDGET_KEY);
        treeLeft.addTreeNodeQueryListener(this);
        treeLeft.addTreeNodeClickListener(this);
        Search search = this.getControl(SEARCH_WIDGET_KEY);
        search.addEnterListener(this);
    }

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        initTree();
    }



    private void initTree() {
        TreeView tree = getView().getControl(TREE_WIDGET_KEY);
        // Clearing first means a rebind never duplicates nodes; only the root and the clouds are
        // added, and deeper levels are added on demand.
        tree.deleteAllNodes();

        TreeNode root = new TreeNode();
        root.setParentid("");
        root.setText(ResManager.loadKDString("全部", "CloudAppMenuDao_0", TYPE_KEY));
        root.setId("rootNode");
        root.setIsOpened(true);
        tree.addNode(root);

        List<TreeNode> cloudNodes = TreeDataDao.getAllClouds(this.getPageCache());
        tree.addNodes(cloudNodes);
    }



    public void search(final SearchEnterEvent searchEnterEvent) {
        final String searchText = searchEnterEvent.getText();
        TreeView tree = getView().getControl(TREE_WIDGET_KEY);

        // item1 holds the nodes to add, item2 the node to focus, and item3 and item4 are node ids
        // that are expanded below.
        Tuple4<List<TreeNode>, TreeNode,String,String> result = TreeDataDao.searchNodes(this.getPageCache(),searchText);
        List<TreeNode> treeNodes = result.item1;
        TreeNode focusNode = result.item2;

        if(focusNode == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("已完成搜索，没有找到搜索项。", "AbstractTreeListPlugin_1", TYPE_KEY));
            return;
        }
        if (!treeNodes.isEmpty()) {
            // Replays a click on the focus node, so the cache update, child loading and
            // afterTreeNodeFocus run just as for a user click.
            TreeNodeEvent event = new TreeNodeEvent(this,focusNode.getParentid(),focusNode.getId());
            treeNodeClick(event);

            String nodeId = focusNode.getId();
            if(nodeId.startsWith("app_")){
                tree.addNodes(treeNodes);
                tree.expand(result.item3);
            }else if(nodeId.startsWith("menu_")){

                // Splits the result so every app_ node is added before any menu_ node, whatever
                // the result order; nodes with other prefixes are not added here.
                List<TreeNode> appNodes = new ArrayList<>(10);
                List<TreeNode> menuNodes = new ArrayList<>(10);
                for(TreeNode treeNode: treeNodes){
                    if(treeNode.getId().startsWith("menu_")){
                        menuNodes.add(treeNode);
                    }else  if(treeNode.getId().startsWith("app_")){
                        appNodes.add(treeNode);
                    }
                }
                tree.addNodes(appNodes);
                tree.addNodes(menuNodes);
                tree.expand(result.item4);
                tree.expand(result.item3);
            }
            tree.focusNode(focusNode);

        } else {
            // With no nodes returned, no click is replayed; only a cloud_ focus node gets focus.
            if (focusNode != null && focusNode.getId().startsWith("cloud_")) {
                tree.focusNode(focusNode);
            }
        }
    }


    public void treeNodeClick(TreeNodeEvent evt) {
        Object nodeId = evt.getNodeId();
        Object parentId = evt.getParentNodeId();
        if (nodeId != null) {
            String nodeIdStr = String.valueOf(nodeId);
            if (nodeIdStr.startsWith("menu_") && parentId != null) {
                // replace strips every "menu_", so "menu_123" gives the form id "123".
                String id = nodeIdStr.replace("menu_", "");
                String  number = MetadataDao.getNumberById(id);
                PageCacheUtils.cacheValueToPageCache(this.getPageCache(), "form_id", id);
                PageCacheUtils.cacheValueToPageCache(this.getPageCache(), "form_number", number);
            } else {
                // Clearing on any other node keeps afterTreeNodeFocus and saving from using a form
                // that is no longer selected.
                PageCacheUtils.removeValueFromPageCache(this.getPageCache(), "form_id");
                PageCacheUtils.removeValueFromPageCache(this.getPageCache(), "form_number");
            }

            TreeNodeEvent event = new TreeNodeEvent(this,parentId,nodeId);
            this.queryTreeNodeChildren(event);

            TreeView tree = getView().getControl(TREE_WIDGET_KEY);
            tree.expand(nodeId.toString());

            // Runs last, after the cache update, because the subclass reads form_number from the
            // cache in this hook.
            afterTreeNodeFocus(nodeIdStr);
        }

    }

    public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {
        TreeView tree = getView().getControl(TREE_WIDGET_KEY);
        String nodeId = treeNodeEvent.getNodeId().toString();

        Tuple<TreeNode, List<TreeNode>> nodes = null;
        // Only cloud_ and app_ nodes have children to load; menu_ nodes and rootNode leave the
        // tree as it is.
        if (nodeId.startsWith("cloud_") || nodeId.startsWith("app_")) {
            nodes = TreeDataDao.getChildrenNodeById(this.getPageCache(),nodeId);
        }

        if (nodes != null && !CollectionUtils.isEmpty(nodes.item2)) {
            tree.addNodes(nodes.item2);
        }

        // item1, when present, gets focus after its children are added.
        if (nodes != null && nodes.item1 != null) {
            tree.focusNode(nodes.item1);
        }
    }


    /**
     * Called after every handled click, including replayed search clicks, with the clicked node
     * id; form_id and form_number in the page cache already match that node.
     */
    public abstract void afterTreeNodeFocus(String nodeId);
}
