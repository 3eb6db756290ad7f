/* Stand-in (host platform): the business apps and their clouds, from their records (bos_devportal_bizapp, bos_devportal_bizcloud). */
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/** An app's "type" is "0" for an app of its own; an extension app has another type and its source app's id in "masterid". */
public class BizAppServiceHelp {
    private static final String APP = "bos_devportal_bizapp";
    private static final String CLOUD = "bos_devportal_bizcloud";
    private static final String APP_FIELDS = "id,number,name,type,bizcloud,masterid,inheritpath,sequence,visible";

    /** Every app (id, number, name, type, bizcloud (its id), masterid, inheritpath, sequence, visible), by sequence. */
    public static DynamicObjectCollection getAllBizApps() {
        return QueryServiceHelper.query(APP, APP_FIELDS, null, "sequence");
    }

    /** The apps of these clouds, as getAllBizApps gives them. */
    public static DynamicObjectCollection getAllBizAppsByCloudID(List<String> cloudIds) {
        return QueryServiceHelper.query(APP, APP_FIELDS, new QFilter[]{new QFilter("bizcloud", "in", cloudIds)}, "sequence");
    }

    /**
     * One JSON array per visible cloud (by sequence): the cloud {"id", "number", "name": {lang: text},
     * "iscloud": true}, then its visible apps {"id", "number", "name": {lang: text}, "cloudid"}.
     */
    public static JSONArray getAllAppInfo() {
        JSONArray all = new JSONArray();
        DynamicObject[] apps = BusinessDataServiceHelper.load(APP, APP_FIELDS, null, "sequence");
        for (DynamicObject cloud : BusinessDataServiceHelper.load(CLOUD, "id,number,name,sequence,visible", null, "sequence")) {
            if (!cloud.getBoolean("visible")) {
                continue;
            }
            JSONArray group = new JSONArray();
            group.add(info(cloud).fluentPut("iscloud", true));
            for (DynamicObject app : apps) {
                if (app.getBoolean("visible") && cloud.getPkValue().equals(app.get("bizcloud_id"))) {
                    group.add(info(app).fluentPut("cloudid", cloud.getPkValue()));
                }
            }
            all.add(group);
        }
        return all;
    }

    private static JSONObject info(DynamicObject obj) {
        JSONObject o = new JSONObject(true);
        o.put("id", obj.getPkValue());
        o.put("number", obj.getString("number"));
        JSONObject name = new JSONObject(true);
        if (obj.getLocaleString("name") != null) {
            name.putAll(obj.getLocaleString("name"));
        }
        o.put("name", name);
        return o;
    }

    /**
     * The tree of clouds (children of the root) and, for level "app", their apps: only the given
     * clouds and apps (null: all), only those whose name (or whose cloud's name) contains the search
     * text (null: all), only visible ones if asked, extension apps only if asked, by sequence if asked.
     */
    public static TreeNode getSubsysTree(String[] cloudIds, String[] appIds, String searchText, String level,
                                         boolean onlyVisible, boolean withExtApps, boolean bySequence) {
        String order = bySequence ? "sequence" : "number";
        TreeNode root = new TreeNode("", "root", "");
        root.setChildren(new ArrayList<>());
        DynamicObjectCollection apps = QueryServiceHelper.query(APP, APP_FIELDS, null, order);
        for (DynamicObject cloud : QueryServiceHelper.query(CLOUD, "id,number,name,sequence,visible", null, order)) {
            String cloudId = cloud.getString("id");
            if (cloudIds != null && !Arrays.asList(cloudIds).contains(cloudId) || onlyVisible && !cloud.getBoolean("visible")) {
                continue;
            }
            boolean cloudMatches = searchText == null || String.valueOf(cloud.getString("name")).contains(searchText);
            TreeNode cloudNode = new TreeNode(root.getId(), cloudId, cloud.getString("name"));
            cloudNode.setChildren(new ArrayList<>());
            for (DynamicObject app : "app".equals(level) ? apps : new DynamicObjectCollection()) {
                String appId = app.getString("id");
                if (!cloudId.equals(app.getString("bizcloud")) || appIds != null && !Arrays.asList(appIds).contains(appId)
                        || onlyVisible && !app.getBoolean("visible") || !withExtApps && !"0".equals(app.getString("type"))
                        || !cloudMatches && !String.valueOf(app.getString("name")).contains(searchText)) {
                    continue;
                }
                cloudNode.getChildren().add(new TreeNode(cloudId, appId, app.getString("name")));
            }
            if (cloudMatches || !cloudNode.getChildren().isEmpty()) {
                root.getChildren().add(cloudNode);
            }
        }
        return root;
    }

    /** The runtime tree: visible clouds and apps of their own, by sequence. */
    public static TreeNode getRuntimeSubsysTree(String[] cloudIds, String[] appIds, String searchText, String level) {
        return getSubsysTree(cloudIds, appIds, searchText, level, true, false, true);
    }
}
