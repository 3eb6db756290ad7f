/*
 * Stand-in (host platform): the standard tree list plug-in (the tree list behaviour of its base). For a
 * list whose entity definition names a "groupField" (a basedata field of its group entity), it builds the
 * group tree (a root "all" node over the group entity's rows) and filters the list by the clicked group.
 */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {
    private static final String ROOT = "root";

    @Override
    public void initializeTree(EventObject e) {
        String field = groupField();
        if (field == null) {
            return;
        }
        BasedataProp p = (BasedataProp) Definitions.type(list().getEntity()).getProperty(field);
        TreeNode root = new TreeNode(null, ROOT, "全部");
        for (DynamicObject g : Orm.find(p.getBaseEntityId(), null)) {
            root.addChild(new TreeNode(ROOT, String.valueOf(g.getPkValue()), g.getString("name")));
        }
        getTreeModel().setRoot(root);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        String field = groupField();
        if (field == null || e.isCancel()) {
            return;
        }
        Object node = e.getNodeId();
        list().setFilter(node == null || ROOT.equals(node) ? null : new QFilter(field, "=", Long.valueOf(node.toString())));
    }

    private BillList list() {
        return ((ListView) getView()).getBillList();
    }

    private String groupField() {
        String entity = list().getEntity();
        return entity == null || !Definitions.exists(entity) ? null : Definitions.get(entity).getString("groupField");
    }
}
