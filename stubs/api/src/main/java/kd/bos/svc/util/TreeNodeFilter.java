/*
 * Stand-in (host platform): drops the tree nodes that are not shown: business clouds on the run mode's
 * or the product settings' blacklist, apps on the run mode's app blacklist (see RunModeServiceHelper
 * and the product setting service).
 */
package kd.bos.svc.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;
import kd.bos.host.Settings;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

public class TreeNodeFilter {

    public List<TreeNode> filterCloudTreeNode(List<TreeNode> clouds) {
        List<String> hidden = Settings.getList("runmode.cloud.blacklist", "");
        hidden.addAll(ServiceFactory.getService(ProductSettingService.class).getCloudIdBlackList());
        return without(clouds, hidden);
    }

    public List<TreeNode> filterAppTreeNode(List<TreeNode> apps) {
        return without(apps, Settings.getList("runmode.app.blacklist", ""));
    }

    private static List<TreeNode> without(List<TreeNode> nodes, List<String> hidden) {
        if (nodes == null) {
            return new ArrayList<>();
        }
        return nodes.stream().filter(n -> n != null && !hidden.contains(n.getId())).collect(Collectors.toList());
    }
}
