/*
 * Builds the print designer's navigation tree: a root node over cloud nodes, app nodes under each
 * cloud, and "menu" nodes for entities that have at least one print template. getTreeIncludeAll
 * reads clouds and apps from the dev portal services and folds extension apps into their source
 * app. buildPrintEntityNodes then attaches entity nodes through the shared appMap of app id to
 * node, and clouds left without children are dropped. The deprecated getTree builds the same shape
 * from a JSON app list. getHiddenMenusByAppId separately merges menu ids from the portal, the
 * product blacklist and the user's permissions.
 */
package kd.bos.print.business.scheme.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.svc.util.TreeNodeFilter;

import org.apache.commons.beanutils.MethodUtils;

public class CloudAppMenuDao {

    private static final Log log = LogFactory.getLog(CloudAppMenuDao.class);

    /**
     * Id of the root node; getAllCloudNodes also uses it as the parentid of every cloud node.
     */
    private static final String ROOT_NODE = "rootNode";

    private static final String APP_IDS = "appIds";

    /**
     * Page cache key for the JSON map of source app id to its extension app ids; APP_IDS holds the
     * flat list of shown app ids plus their extensions.
     */
    private static final String App_EXT_IDS = "appExtIds";
    private CloudAppMenuDao(){}

    /**
     * Each element of the JSON array is one group: its first entry with iscloud true becomes the
     * cloud node, and every entry without an iscloud key becomes an app under it. Returns null
     * when there is no data at all.
     */
    @Deprecated
    public static TreeNode getTree(){
        JSONArray data = BizAppServiceHelp.getAllAppInfo();
        String lang = RequestContext.get().getLang().getLocale().toString();
        if(null == data || data.isEmpty()){
            return null;
        }else{
            String rootTreeId = ROOT_NODE;
            TreeNode root = new TreeNode("",rootTreeId,ResManager.loadKDString("全部","CloudAppMenuDao_0","bos-print-business"));
            List<TreeNode> clouds = new ArrayList<>(10);
            List<String> appIdList = new ArrayList<>(10);
            Map<String,TreeNode> appMap = new HashMap<>(16);
            for(int i = 0;i < data.size();i++){
                JSONArray temp = data.getJSONArray(i);
                if(temp == null || temp.isEmpty()){
                    continue;
                }
                TreeNode cloud = getCloudNode(temp, rootTreeId, lang);
                if(cloud == null){
                    continue;
                }
                //应用
                List<String> appIds = buildCloudAppNode(cloud, temp, lang, appMap);
                appIdList.addAll(appIds);

                // Skips a group that had a cloud entry but no app entries, so empty clouds never
                // reach the tree.
                if(CollectionUtils.isEmpty(cloud.getChildren())){
                    continue;
                }
                clouds.add(cloud);
            }

            // Must run after all clouds are read, because appMap has to hold every app node before
            // entity rows are attached to it.
            buildPrintEntityNodes(appIdList,appMap);
            root.setChildren(clouds);
            return  root;
        }
    }


    /**
     * The pageCache argument is optional; with null the tree is still built, but the app id lists
     * are not cached.
     */
    static TreeNode getTreeIncludeAll(IPageCache pageCache) {
        TreeNode root = new TreeNode();
        root.setText(ResManager.loadKDString("全部","CloudAppMenuDao_0","bos-print-business"));
        root.setParentid("");
        root.setId(ROOT_NODE);
        root.setIsOpened(true);

        List<String> appIdList = new ArrayList<>(10);
        Map<String,TreeNode> appMap = new HashMap<>(16);

        TreeNodeFilter treeNodeFilter = new TreeNodeFilter();
        List<TreeNode> cloudNodes = getAllCloudNodes(treeNodeFilter);

        // Groups the apps of all filtered clouds by their bizcloud field in one service call; a
        // cloud with no entry here is skipped at the next check.
        Map<String,List<DynamicObject>> allAppMap = BizAppServiceHelp.getAllBizAppsByCloudID(cloudNodes.stream().map(TreeNode::getId).collect(Collectors.toList()))
                .stream().collect(Collectors.groupingBy(m->m.getString("bizcloud")));

        Map<String,List<String>> appExtIds = new HashMap<>(16);
        List<String> appIds = new ArrayList<>(10);

        for (TreeNode treeNode : cloudNodes) {
            treeNode.setData("cloud");
            List<DynamicObject> appDynamicObjs = allAppMap.get(treeNode.getId());
            if(appDynamicObjs == null){
                continue;
            }
            List<TreeNode> appNodes = new ArrayList<>(appDynamicObjs.size());
            // Runs before the node loop so that appExtIds already holds this cloud's extension ids
            // and the display name overrides are known when source app nodes are named.
            Map<String, String> extAppNameMap = getExtAppNameMap(appDynamicObjs, appExtIds);
            for (DynamicObject appDynamicObj : appDynamicObjs) {
                // Only type "0" (source) apps become nodes; extension apps appear only through
                // their source node and its overridden name.
                if(!"0".equals(appDynamicObj.getString("type"))){
                    continue;
                }
                TreeNode node = new TreeNode();
                String nodeId = appDynamicObj.getString("id");
                String name = extAppNameMap.getOrDefault(nodeId,appDynamicObj.getString("name"));
                node.setId(nodeId);
                node.setText(name);
                node.setParentid(treeNode.getId());
                appNodes.add(node);
            }
            // 过滤不需要的应用
            appNodes = treeNodeFilter.filterAppTreeNode(appNodes);
            // appIds is filled from the filtered nodes plus each one's extension ids, and only it
            // goes to the page cache; appIdList below keeps source ids only.
            for (TreeNode appNode : appNodes) {
                String nodeId = appNode.getId();
                appIds.add(nodeId);
                if(appExtIds.containsKey(nodeId)){
                    appIds.addAll(appExtIds.get(nodeId));
                }
            }
            // 云下添加应用
            addChildNode(treeNode,appNodes);
            appIdList.addAll(appNodes.stream().map(TreeNode::getId).filter(StringUtils::isNotBlank).collect(
                    Collectors.toList()));
            // Collectors.toMap without a merge function throws IllegalStateException if the same
            // app id appears twice in one cloud.
            appMap.putAll(appNodes.stream().collect(Collectors.toMap(TreeNode::getId, Function.identity())));
        }
        // buildPrintEntityNodes appends extension ids to appIdList in place.
        buildPrintEntityNodes(appIdList,appMap);
        // Runs after entity nodes are built. A cloud is kept if it has any app node, even one
        // without print entities.
        removeEmptyCloudNode(cloudNodes);
        root.setChildren(cloudNodes);
        if(pageCache != null) {
            pageCache.put(App_EXT_IDS, SerializationUtils.toJsonString(appExtIds));   // 无扩展应用时为空
            pageCache.put(APP_IDS, SerializationUtils.toJsonString(appIds));        // 包含扩展应用
        }
        return root;
    }


    public static TreeNode getTreeIncludeAll() {
        return getTreeIncludeAll(null);
    }

    /**
     * Handles extension apps only, those whose type is not "0". Each extension's primary key is
     * appended under its masterid in the caller's appExtIds, which accumulates across clouds. The
     * returned map gives each source app the name of the extension with the longest inheritpath
     * string. For example, path lengths 10 then 21 keep the second name, and a tie keeps the
     * first. A null inheritpath counts as "null", length 4.
     */
    private static Map<String, String> getExtAppNameMap(List<DynamicObject> appDynamicObjs,Map<String, List<String>> appExtIds) {
        Map<String, String> extAppNameMap = new HashMap<>(16);
        Map<String, Integer> pathLen = new HashMap<>(16);
        for (DynamicObject appDynamicObj : appDynamicObjs) {
            if("0".equals(appDynamicObj.getString("type"))){
                //源应用已在前方处理
                continue;
            }
            String name = appDynamicObj.getString("name");
            String inheritpath = appDynamicObj.getString("inheritpath");
            String sourceAppId = appDynamicObj.getString("masterid");
            if(appExtIds.containsKey(sourceAppId)){
                List<String> extAppIds = appExtIds.get(sourceAppId);
                extAppIds.add(String.valueOf(appDynamicObj.getPkValue()));
            }else{
                List<String> extAppIds = new ArrayList<>(10);
                extAppIds.add(String.valueOf(appDynamicObj.getPkValue()));
                appExtIds.put(sourceAppId,extAppIds);
            }
            int length = String.valueOf(inheritpath).length();
            // 没添加过就直接添加
            if(!extAppNameMap.containsKey(sourceAppId)){
                extAppNameMap.put(sourceAppId,name);
                pathLen.put(sourceAppId,length);
            }else{
                //否则比较inheritpath长度，取更长的那个作为应用名称
                Integer maxLen = pathLen.getOrDefault(sourceAppId,0);
                if(maxLen < length){
                    extAppNameMap.put(sourceAppId,name);
                    pathLen.put(sourceAppId,length);
                }
            }
        }
        return extAppNameMap;
    }
    /**
     * Removes clouds with no children through the iterator, since removing from the list inside a
     * for-each would throw ConcurrentModificationException.
     */
    private static void removeEmptyCloudNode(List<TreeNode> cloudNodes) {
        if(CollectionUtils.isEmpty(cloudNodes)){
            return;
        }
        Iterator<TreeNode> cloudIterator = cloudNodes.iterator();
        while(cloudIterator.hasNext()){
            TreeNode cloud = cloudIterator.next();
            List<TreeNode> appNodes = cloud.getChildren();
            if(CollectionUtils.isEmpty(appNodes)){
                cloudIterator.remove();
            }
        }
    }

    /**
     * Collects the masterid of every cached bizapp whose masterid is neither null nor a single
     * space, giving the ids of apps that have extensions.
     */
    private static Set<String> getExtendedAppIds(){
        Set<String> extendedAppIds = new HashSet<>();
        QFilter mstNotNUll = new QFilter("masterid", "is not null", Boolean.TRUE);
        QFilter mstEmpty = new QFilter("masterid", "!=", " ");
        QFilter[] mstfilters = {mstNotNUll, mstEmpty};
        Map<Object, DynamicObject> appExtends = BusinessDataServiceHelper.loadFromCache(
                "bos_devportal_bizapp", "masterid,visible", mstfilters);
        if(!CollectionUtils.isEmpty(appExtends)){
            for (DynamicObject obj : appExtends.values()) {
                String masterStr = obj.getString("masterid");
                extendedAppIds.add(masterStr);
            }
        }
        return extendedAppIds;
    }

    /**
     * Turns every business cloud into a node under ROOT_NODE, then lets TreeNodeFilter drop the
     * clouds that should not be shown.
     */
    private static List<TreeNode> getAllCloudNodes(TreeNodeFilter treeNodeFilter) {
        List<TreeNode> cloudNode =new ArrayList<>();
        DynamicObjectCollection dynamicObjects = BizCloudServiceHelp.getAllBizClouds();
        for (DynamicObject dynamicObject : dynamicObjects) {
            TreeNode node = new TreeNode();
            node.setId(dynamicObject.getString("id"));
            node.setText(dynamicObject.getString("name"));
            node.setParentid(ROOT_NODE);
            cloudNode.add(node);
        }
        // 过滤不需要的云
        cloudNode = treeNodeFilter.filterCloudTreeNode(cloudNode);
        return cloudNode;
    }


    /**
     * Marks every node in childNodes as "app". For each node whose parentid equals pnode's id, it
     * first recursively attaches that node's own children from the same list, then adds it to
     * pnode. An app appears under another app only if some app's id equals its parentid.
     */
    private static TreeNode addChildNode(TreeNode pnode, List<TreeNode> childNodes){
        for(int i = 0;i < childNodes.size();i++){
            TreeNode cnode = childNodes.get(i);
            cnode.setData("app");
            String parentId = cnode.getParentid();
            if(pnode.getId().equals(parentId)){
                pnode.addChild(addChildNode(cnode,childNodes));
            }
        }
        return pnode;
    }



    /**
     * Modifies the caller's appIds by adding every app whose FMASTERID is in the list, and records
     * extension to source in ext2Src. It then loads entity designs of those apps in the current
     * locale. An in-memory inner join with the template table keeps only entities whose FNUMBER
     * equals some template's FBILLFORMID. Returns without querying when appIds is empty, since an
     * empty IN clause is not built.
     */
    private static void buildPrintEntityNodes(List<String> appIds,Map<String,TreeNode> appMap){
        if(CollectionUtils.isEmpty(appIds)){
            return;
        }
        SqlBuilder extAppSql = new SqlBuilder();
        extAppSql.append("SELECT FID,FMASTERID FROM T_META_BIZAPP WHERE ");
        // The IN clause gets a copy taken before the extension ids are appended at the next
        // statement.
        extAppSql.appendIn(" FMASTERID ",new ArrayList<>(appIds));
        Map<String,String> ext2Src = new HashMap<>(16);
        appIds.addAll(DB.query(DBRoute.meta,extAppSql,resultSet -> {
            List<String> extAppIds = new ArrayList<>(16);
            while (resultSet.next()){
                String extId = resultSet.getString("FID");
                String srcId = resultSet.getString("FMASTERID");
                extAppIds.add(extId);
                ext2Src.put(extId,srcId);
            }
            return extAppIds;
        }));

        SqlBuilder sql = new SqlBuilder();

        // 返回属于列表中应用且存在打印模板的实体
        sql.append(" SELECT A.FID,A.FNUMBER,A.FBIZAPPID,B.FNAME  FROM T_META_ENTITYDESIGN A " +
                " left join T_META_ENTITYDESIGN_L B ON A.FID = B.FID ");
        sql.append("  WHERE ");
        // This locale condition sits in WHERE on the left-joined name table, so entities without a
        // name row in the current language are excluded.
        sql.append(" B.FLOCALEID= ?",RequestContext.get().getLang().getLocale().toString());
        sql.append(" and ");
        sql.appendIn("FBIZAPPID ",new ArrayList<>(appIds));
        sql.append(" ORDER BY A.FCREATEDATE ASC ");

        SqlBuilder sql1 = new SqlBuilder();
        // One row per form, so an entity with several templates joins to a single menu node.
        sql1.append("select distinct FBILLFORMID from t_bas_printtplinfo ");
        // The entity and template queries use different routes (meta and basedata), so they are
        // joined as DataSets rather than in SQL; try-with-resources closes all three.
        try (DataSet dataSet = DB.queryDataSet(CloudAppMenuDao.class.getName(), DBRoute.meta, sql);
             DataSet tplDataSet = DB.queryDataSet(CloudAppMenuDao.class.getName(), DBRoute.basedata, sql1);
              DataSet rows = dataSet.join(tplDataSet, JoinType.INNER).on("FNUMBER", "FBILLFORMID")
              .select(new String[]{"FID","FNUMBER","FBIZAPPID","FNAME"}).finish()) {
            if(rows == null || rows.isEmpty()){
                return;
            }
            while(rows.hasNext()){
                Row row = rows.next();
                String id = row.getString("FID");
                String appId = row.getString("FBIZAPPID");
                String formId = row.getString("FNUMBER");
                String number = row.getString("FNUMBER");
                String name = row.getString("FNAME");
                TreeNode appNode = null;
                // Rows of an extension app fall back to the node of its source app through
                // ext2Src; rows matching neither are skipped at the next check.
                if(null == (appNode = appMap.get(appId))){
                    appNode = appMap.get(ext2Src.get(appId));
                }
                // formId and number both come from FNUMBER, so the real requirements are a
                // non-blank FID and FNUMBER and a resolved app node.
                if(StringUtils.isNotBlank(id) && StringUtils.isNotBlank(formId)
                        && StringUtils.isNotBlank(number) && formId.equals(number) && appNode != null){
                    TreeNode menuNode = new TreeNode(appNode.getId(),id,"");
                    menuNode.setData("menu");
                    menuNode.setText(name);
                    // Nodes from getTreeIncludeAll are created without a children list, unlike
                    // those from buildCloudAppNode, so one is created on first use.
                    if(appNode.getChildren() == null){
                        appNode.setChildren(new ArrayList<>(16));
                    }
                    appNode.getChildren().add(menuNode);
                }
            }
        }
    }


    /**
     * Returns the shared immutable empty list for any appId.
     */
    public static List<String> getBlackListByAppId(String appId) {
        return Collections.EMPTY_LIST;
    }

    //获取需要隐藏的菜单
    public static List<String> getHiddenMenusByAppId(String appId){

        List<String> hiddenMenus = new ArrayList<>();
        //门户中需要隐藏的
        List<String> hideMenus = getHideMenus();
        if(!CollectionUtils.isEmpty(hideMenus)){
            hiddenMenus.addAll(hideMenus);
        }

        //产品设置中的黑名单菜单
        ProductSettingService service =
                ServiceFactory.getService(ProductSettingService.class);
        List<String> blackMenus = service.getAppMenuBlackList(appId);
        if(!CollectionUtils.isEmpty(blackMenus)){
            hiddenMenus.addAll(blackMenus);
        }

        //当前用户无权限的菜单
        List<String> noPermMenuIds = new ArrayList<>();
        noPermMenuIds.addAll(PermissionServiceHelper.getAllNoPermMenuIdsByAppId(Long.parseLong(RequestContext.get().getUserId()),appId));
        if(!CollectionUtils.isEmpty(noPermMenuIds)){
            hiddenMenus.addAll(noPermMenuIds);
        }
        return hiddenMenus;
    }

    /**
     * Loads the portal utility class by name and calls its no-argument getHideMenus on a fresh
     * instance. Any failure, including a missing class, is logged and yields an empty list, so no
     * portal menus are hidden.
     */
    private static List<String> getHideMenus(){
        final String className = "kd.bos.portal.pluginnew.CardUtils";
        try {
            Class<?> factory = TypesContainer.getOrRegister(className);
            return (List<String>) MethodUtils.invokeMethod(factory.newInstance(), "getHideMenus", null);
        } catch (Exception e) {
            log.error("反射调用门户getHideMenus方法出现异常",e);
            return Collections.emptyList();
        }
    }

    /**
     * Adds one app node per entry that has no iscloud key, whatever that key's value. Each node's
     * text is the name in the given locale, or "" if that locale is missing. Relies on
     * getCloudNode having given cloud a non-null children list, and registers each node in appMap
     * for later entity lookup.
     */
    private static List<String> buildCloudAppNode(TreeNode cloud,JSONArray temp,String lang,Map<String,TreeNode> appMap){
        List<String> appIds = new ArrayList<>(10);
        for(int i = 0;i < temp.size();i++){
            JSONObject obj = temp.getJSONObject(i);
            if(obj == null || obj.isEmpty()){
                continue;
            }
            if(obj.containsKey("iscloud")){
                continue;
            }
            String id = obj.getString("id");
            String parentId = obj.getString("cloudid");
            String number = obj.getString("number");
            JSONObject name = obj.getJSONObject("name");
            String text = "";
            if(name != null){
                if(name.containsKey(lang)){
                    text = name.getString(lang);
                }
            }
            appIds.add(id);
            TreeNode app = new TreeNode(parentId, id, text);
            app.setData("app");
            app.setChildren(new ArrayList<>());
            appMap.put(id,app);
            cloud.getChildren().add(app);
        }
        return appIds;
    }

    /**
     * Returns a node for the first entry whose iscloud is true, with an empty children list ready
     * for apps. Returns null when the group has no such entry, and the caller then skips the
     * group.
     */
    private static TreeNode getCloudNode(JSONArray temp,String rootTreeId,String lang){
        TreeNode cloud = null;
        for(int j = 0;j < temp.size();j++){
            JSONObject obj = temp.getJSONObject(j);
            if(obj == null || obj.isEmpty()){
                continue;
            }
            Boolean isCloud = obj.getBoolean("iscloud");
            if(isCloud == null || !isCloud){
                continue;
            }
            String cloudId = obj.getString("id");
            JSONObject name = obj.getJSONObject("name");
            String text = "";
            if(name != null){
                if(name.containsKey(lang)){
                    text = name.getString(lang);
                }
            }
            cloud = new TreeNode(rootTreeId, cloudId, text);
            cloud.setData("cloud");
            cloud.setChildren(new ArrayList<>(10));
            return cloud;
        }
        return cloud;
    }

}
