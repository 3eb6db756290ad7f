package kd.bos.print.business.designer.plugin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.isv.ISVService;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.utils.ConfigConstUtil;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.service.migrate.PrintTplImpExp;
import kd.bos.print.business.utils.OldPrintTemplateUtil;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.svc.util.TreeNodeFilter;

/**
 * 打印模板管理树形列表插件
 **/
public class ManagePrintTplListPlugin extends StandardTreeListPlugin implements
        RowClickEventListener, ItemClickListener {

    /**
     * Entity of the print template metadata records; packageData inserts into it, and the delete
     * routines and the existence check for duplicate numbers query it by id or number.
     */
    private final static String PRINT_METEDATA = "bos_print_meta";

    /**
     * Entity of the print resources tied to a template through printtplid; the new-template and
     * broken-row delete paths remove its rows together with the metadata.
     */
    private String PRINT_RESOURCE = "bos_print_resource";
    private static final Log log = LogFactory.getLog(ManagePrintTplListPlugin.class);

    /**
     * Prefix given to app tree node ids, so "app_123" stands for app 123; setFilter and
     * getChildNodes recover the raw id with substringAfter on the first "_".
     */
    private static final String PREFIX_APP = "app_";

    /**
     * Prefix given to cloud tree node ids, e.g. "cloud_7"; it lets setFilter, getChildNodes and
     * beforeShowBill tell cloud nodes from app nodes and from form nodes.
     */
    private static final String PREFIX_CLOUD = "cloud_";

    /**
     * Action id of the close callback of the template upgrade tool; closedCallBack matches it to
     * narrow the list to the upgraded templates.
     */
    private static final String UPDATE_OLD_PRINT_TPL = "updateOldPrintTemplate";

    /**
     * Standard list toolbar keys; initialize hides them and setBarItemEnable toggles their enabled
     * state, while the real actions run through the donothing_ operations.
     */
    private static final String BTN_NEW = "btnnew";
    private static final String BTN_EDIT = "btnedit";
    private static final String BTN_DELETE = "btndel";
    /**
     * Physical table behind the template list, written directly with SQL in updateInfo to flip the
     * fisdefault flag.
     */
    private static final String TABLENAME = "t_bas_printtplinfo";
    private static final String PROJECT_NAME = "bos-print-business";
    private static final String MODELTYPE = "modeltype";
    private static final String BILLFORMID = "billformid";
    private static final String BILLLISTAP = "billlistap";
    private static final String BOS_MANAGEPRINTTPL = "bos_manageprinttpl";
    private static final String PRINTTPLID_ID = "printtplid_id";
    private static final String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";
    private static final String BIZAPP = "bizapp";
    private static final String NUMBER = "number";
    private static final String BIZAPPID = "bizappid";
    private static final String IDE_PRINTDESIGNER = "ide_printdesigner";
    /**
     * User setting key; when the current user has no value stored under it, afterCreateNewData
     * shows the client guide tips form.
     */
    private final static String NOTIFY_UNIQUE_KEY = "bos_manageprinttpl_newclienttips";
    /**
     * Extra list filter set only by refreshBillDataAfterUpdateTpl; while non-null, setFilter drops
     * the event's existing filters and applies this one. Nothing in this class sets it back to
     * null, so it keeps applying on later list loads of the same plugin instance.
     */
    private QFilter qFilter;

    /**
     * Import/export helper; doExport uses it to package the selected templates and obtain a
     * download URL.
     */
    private PrintTplImpExp tplImpExp = new PrintTplImpExp();

    /**
     * 当前模版数据不存在，可能是历史脏数据导致，请检查确认后删除当前记录或重建模版。
     */
    private String errDataMsg = ResManager.loadKDString(
            "当前模版数据不存在，可能是历史脏数据导致，请检查确认后删除当前记录或重建模版。",
            "ManagePrintInfoListEdit_1", PROJECT_NAME);
    // 应用ID页面缓存键
    private static final String APP_IDS = "appIds";

    // 应用扩展ID页面缓存键
    private static final String App_EXT_IDS = "appExtIds";

    // billformid.bizappid.id
    private static final String KEY_BILLFORMID_APPID = "billformid.bizappid.id";

    public final static String KEY_FORMID = "formid";
    /**
     * Runs base initialisation first, then hides the standard new, edit and delete buttons so only
     * the custom donothing_ operations are offered.
     */
    @Override
    public void initialize(){
        super.initialize();
        getView().setVisible(Boolean.FALSE, BTN_NEW, BTN_EDIT, BTN_DELETE);
    }
    /**
     * Builds the whole cloud/app tree once at form start; the page cache entries that setFilter
     * depends on are filled as a side effect of this call.
     */
    @Override
    public void initializeTree(EventObject e) {
        initTree();
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Base filters are added first, so the branches below can replace or extend them.
        super.setFilter(e);
        // After a template upgrade, the filter on the upgraded template ids replaces the event's
        // filter list; the value read from getQFilters is not used, an empty list is set in its
        // place.
        if (qFilter != null) {
            List<QFilter> qFilters = e.getQFilters();
            qFilters = new ArrayList<>();
            e.setQFilters(qFilters);
            e.addCustomQFilter(qFilter);
        }

        // Without a tree view or tree model there is no current node to filter on, so only the
        // filters set so far apply.
        ITreeListView tl = this.getTreeListView();
        if (tl == null) {
            return;
        }
        ITreeModel tm = this.getTreeModel();
        if (tm == null) {
            return;
        }

        // The current node id decides the filter: the root id, a "cloud_" id, an "app_" id, or
        // otherwise a form id used as billformid.
        String nodeId = String.valueOf(tm.getCurrentNodeId());
        QFilter filter = null;
        if (!isTopNodeId(nodeId)) {
            // Cloud node: collect the ids of its app children plus each app's extension apps.
            // Example: children "app_10" and "app_11" with extension map {"10":["10","12"]} give
            // ids [10, 10, 12, 11]; the duplicate is harmless in an "in" filter. No filter is
            // added if the node or the cached map is missing.
            if (nodeId.startsWith(PREFIX_CLOUD)) {
                TreeNode treeNode = tm.getRoot().getTreeNode(nodeId);
                String appExtStr;
                if (treeNode != null
                        && (appExtStr = getPageCache().get(App_EXT_IDS)) != null) {
                    // The extension map is read back from the JSON that getCloudNodes stored, so
                    // keys and list entries are the app id strings.
                    final Map<String, List<String>> appExtMap = (Map<String, List<String>>) SerializationUtils
                            .fromJsonString(appExtStr, Map.class);
                    List<TreeNode> children = treeNode.getChildren();
                    List<String> appIds = new ArrayList<String>(10);
                    children.stream().map(m -> {
                        return StringUtils.substringAfter(m.getId(), "_");
                    }).forEach(appId -> {
                        appIds.add(appId);
                        List<String> appExtIds;
                        if (((appExtIds = appExtMap.get(appId)) != null)) {
                            appIds.addAll(appExtIds);
                        }
                    });
                    filter = new QFilter(KEY_BILLFORMID_APPID, "in", appIds);
                }
            } else if (nodeId.startsWith(PREFIX_APP)) {
                String appId = StringUtils.substringAfter(nodeId, "_");
                List<String> appIds = new ArrayList<String>(10);
                appIds.add(appId);
                String appExtStr;
                if ((appExtStr = getPageCache().get(App_EXT_IDS)) != null) {
                    Map<String, List<String>> appExtMap = (Map<String, List<String>>) SerializationUtils
                            .fromJsonString(appExtStr, Map.class);
                    List<String> appExtIds;
                    if (((appExtIds = appExtMap.get(appId)) != null)) {
                        appIds.addAll(appExtIds);
                    }
                }
                filter = new QFilter(KEY_BILLFORMID_APPID, "in", appIds);
            } else {
                // Any other node is treated as a form node, whose id is the bill form id of the
                // templates.
                filter = new QFilter(BILLFORMID, "=", nodeId);
            }
        } else {
            // Root node: filter on every app id gathered while the tree was built; if that cache
            // entry is absent the method returns without a node filter.
            String str = getPageCache().get(APP_IDS);
            if (str == null)
                return;
            List<?> appIds = SerializationUtils.fromJsonStringToList(str,
                    String.class);
            filter = new QFilter(KEY_BILLFORMID_APPID, "in", appIds);
        }
        // filter is null here only for a cloud node that could not be resolved; in all other
        // branches it holds an app or form filter.
        e.addCustomQFilter(filter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.getListDataProvider();
    }

    @Override
    public void packageData(PackageDataEvent e) {
        // Fills in the template reference for rows whose printtplid object did not load, which
        // happens when no print metadata record exists for the stored id.
        DynamicObject rowData = (DynamicObject) e.getRowData();
        DynamicObject printInfo = rowData.getDynamicObject("printtplid");
        if (printInfo == null) {
            Object tplId = rowData.get(PRINTTPLID_ID);
            QFilter qFilter = new QFilter("id", "=", tplId);
            BasedataProp basedataProp = (BasedataProp) rowData.getDynamicObjectType()
                    .getProperty("printtplid");
            DynamicObject printObj = new DynamicObject(basedataProp.getDynamicComplexPropertyType());
            // Looks for the old form-designer record with the same id to rebuild a print metadata
            // record from it.
            DynamicObject formMeta = OldPrintTemplateUtil.loadSingleFromCache(
                    "id,number,bizappid,basedatafield,modifierid",
                    new QFilter[]{qFilter});
            // No old record or no bound form: show a placeholder whose id and number are both the
            // raw template id, typed as old ("A"), and stop.
            if (formMeta == null || formMeta.getDynamicObject("basedatafield") == null) {
                Object printtplid = rowData.get(PRINTTPLID_ID);
                printObj.set("id", printtplid);
                printObj.set(NUMBER, printtplid);
                printObj.set("type", "A");
                rowData.set("printtplid", printObj);
                return;
            }
            try {
                DynamicObject metaObj = BusinessDataServiceHelper.newDynamicObject(
                        PRINT_METEDATA);
                String number = (String) formMeta.get(NUMBER);
                // Template numbers must not clash with existing print metadata, so a taken number
                // gets "(old)" appended, e.g. "PT_001" becomes "PT_001(old)".
                boolean isExist = QueryServiceHelper.exists(PRINT_METEDATA,
                        new QFilter[]{new QFilter(NUMBER, "=", number)});
                if (isExist) {
                    number = number + "(old)";
                }
                // The new record reuses the template id as both id and masterid so the list row's
                // existing printtplid value now points at it.
                metaObj.set("id", tplId);
                metaObj.set("masterid", tplId);
                metaObj.set(NUMBER, number);
                metaObj.set("name", formMeta.get("name"));
                DynamicObject basedatafield = formMeta.getDynamicObject("basedatafield");
                metaObj.set("formid", basedatafield.get(NUMBER));
                metaObj.set("creator", formMeta.get("modifierid"));
                metaObj.set("modifier", formMeta.get("modifierid"));
                metaObj.set("type", "A");
                metaObj.set(BIZAPPID, formMeta.get(BIZAPPID));
                metaObj.set("createtime", new Date());
                metaObj.set("modifytime", new Date());
                metaObj.set("status", "C");
                metaObj.set("enable", "1");
                metaObj.set("version", "1");
                SaveServiceHelper.save(new DynamicObject[]{metaObj});
                // The cached entry for this id is evicted so later loads see the record saved just
                // above instead of the earlier miss.
                DataEntityCacheManager cacheManager = new DataEntityCacheManager(
                        "t_svc_printmeta");
                cacheManager.removeByPrimaryKey(new Object[]{tplId});
                printObj.set("id", metaObj.get("id"));
                printObj.set(NUMBER, number);
                printObj.set("name", metaObj.get("name"));
                printObj.set("masterid", metaObj.get("masterid"));
                printObj.set("type", metaObj.get("type"));
                rowData.set("printtplid", printObj);
                e.setRowData(rowData);
            } catch (Exception e1) {
                log.error(e1);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

    }


    /**
     * Creates a root "all" node holding the cloud nodes, opens it and selects it, so the first
     * list load goes through the root branch of setFilter.
     */
    private void initTree() {
        TreeNode root = new TreeNode();
        root.setText(
                ResManager.loadKDString("全部", "ManagePrintTplListPlugin_0", PROJECT_NAME));
        root.setId("root");
        root.setParentid("");
        root.setIsOpened(true);
        List<TreeNode> cloudNodes = getCloudNodes();
        root.setChildren(cloudNodes);

        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId(root.getId());

        // All three standard buttons start disabled.
        setBarItemEnable(false, true);
    }

    /**
     * Builds the cloud level of the tree and, as side effects, stores in the page cache the
     * extension-app map and the full list of visible app ids plus their extension ids, both later
     * read by setFilter.
     */
    private List<TreeNode> getCloudNodes() {
        TreeNode root = BizAppServiceHelp.getSubsysTree(null, null, null, "app", true,
                false, true);
        final Map<String, List<String>> appExtIds = getAppExtIds();
        // Stored before the null checks, so the map is cached even when no subsystem tree comes
        // back.
        getPageCache().put(App_EXT_IDS, SerializationUtils.toJsonString(appExtIds));
        List<TreeNode> clouds = null;
        if (root != null)
            clouds = root.getChildren();
        else {
            return new ArrayList<>(0);
        }
        if (clouds == null) {
            return new ArrayList<>(0);
        }

        TreeNodeFilter treeNodeFilter = new TreeNodeFilter();
        clouds = treeNodeFilter.filterCloudTreeNode(clouds);

        List<String> appIds = new ArrayList<String>(10);
        // Each cloud gets the "cloud_" prefix and a "cloud" data tag; clouds whose filtered app
        // list is empty are dropped from the tree.
        for (Iterator<TreeNode> cloudIterator = clouds.iterator(); cloudIterator.hasNext(); ) {
            TreeNode cloud = cloudIterator.next();
            String cloudNodeId = PREFIX_CLOUD + cloud.getId();
            cloud.setId(cloudNodeId);
            cloud.setData("cloud");

            List<TreeNode> apps = cloud.getChildren();
            apps = treeNodeFilter.filterAppTreeNode(apps);
            cloud.setChildren(apps);
            // App ids are collected before the prefix is added to the app nodes below, so APP_IDS
            // holds raw ids.
            apps.stream().map(TreeNode::getId).forEach(appId -> {
                appIds.add(appId);
                List<String> appExtIdList;
                if (((appExtIdList = appExtIds.get(appId)) != null)) {
                    appIds.addAll(appExtIdList);
                }
            });
            if (CollectionUtils.isEmpty(apps)) {
                cloudIterator.remove();
                continue;
            }
            for (Iterator<TreeNode> appIterator = apps.iterator(); appIterator.hasNext(); ) {
                TreeNode app = appIterator.next();
                String appNodeId = PREFIX_APP + app.getId();
                app.setId(appNodeId);
                app.setParentid(cloudNodeId);
                app.setData("app");
                // App children are cleared so each app node is a leaf here; getChildNodes produces
                // app nodes again when a cloud node is refreshed.
                app.setChildren(null);
            }
        }
        getPageCache().put(APP_IDS, SerializationUtils.toJsonString(appIds));
        return clouds;
    }

    /**
     * Groups every business app under its master app id. Type "2" rows use their masterid, other
     * rows use their own id, and each row's own id is added to its group. Example: app 10 (type
     * "1") and app 12 (type "2", masterid 10) give {"10": ["10", "12"]}.
     */
    private Map<String, List<String>> getAppExtIds() {
        Map<String, List<String>> appExtIds = new HashMap<>();
        DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();
        for (DynamicObject app : allApps) {
            String type = app.getString("type");
            String id = app.getString("id");
            String masterId = id;
            if (StringUtils.equals("2", type)) {
                masterId = app.getString("masterid");
            }
            if (!appExtIds.containsKey(masterId)) {
                appExtIds.put(masterId, new ArrayList<>());
            }
            appExtIds.get(masterId).add(id);
        }
        return appExtIds;
    }

    /**
     * Keeps one serialized TreeNodeFilter in the page cache under "treeNodeFilter", creating and
     * storing a new one on the first call, and deserializing the stored copy afterwards.
     */
    private TreeNodeFilter getTreeNodeFilter() {
        final String treeNodeFilterJson = getPageCache().get("treeNodeFilter");

        if (StringUtils.isBlank(treeNodeFilterJson)) {
            TreeNodeFilter treeNodeFilter = new TreeNodeFilter();
            getPageCache()
                    .put("treeNodeFilter", SerializationUtils.toJsonString(treeNodeFilter));
            return treeNodeFilter;
        } else {
            return SerializationUtils.fromJsonString(treeNodeFilterJson,
                    TreeNodeFilter.class);
        }
    }

    /**
     * Child nodes for a refresh: the root returns its existing clouds, or rebuilds them if empty;
     * a cloud id is stripped of its prefix and its apps are loaded; any other node has no
     * children.
     */
    private List<TreeNode> getChildNodes(String parentId) {
        TreeNode root = this.getTreeModel().getRoot();
        if (StringUtils.equals(parentId, root.getId())) {
            if (CollectionUtils.isEmpty(root.getChildren())) {
                return getCloudNodes();
            } else {
                return root.getChildren();
            }
        } else if (parentId.startsWith(PREFIX_CLOUD)) {
            String cloudId = StringUtils.substringAfter(parentId, "_");
            return getAppNodes(cloudId);
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Loads the runtime subsystem tree for one cloud id and returns the app children of its first
     * cloud node with the app and cloud prefixes applied; any missing level yields an empty list.
     */
    private List<TreeNode> getAppNodes(String cloudNodeId) {
        TreeNode root = BizAppServiceHelp.getRuntimeSubsysTree(new String[]{cloudNodeId},
                null, null, "app");
        List<TreeNode> clouds = null;
        if (root != null)
            clouds = root.getChildren();
        else {
            return new ArrayList<>();
        }
        if (clouds == null || clouds.isEmpty()) {
            return new ArrayList<>();
        }

        List<TreeNode> apps = clouds.get(0).getChildren();
        if (apps == null || apps.isEmpty()) {
            return new ArrayList<>();
        }
        // Apps pass through the same page-cached filter used elsewhere before being relabelled.
        apps = getTreeNodeFilter().filterAppTreeNode(apps);
        for (TreeNode app : apps) {
            if (app != null) {
                String appNodeId = PREFIX_APP + app.getId();
                app.setId(appNodeId);
                app.setParentid(PREFIX_CLOUD + cloudNodeId);
                app.setData("app");
            }
        }

        return apps;
    }

    /**
     * @param enable   是否可用
     * @param isSetAll 为 true 时新建、编辑、删除按钮统一按 enable 设置；为 false 时新建按钮按 enable 设置，编辑、删除按钮取反
     */
    private void setBarItemEnable(boolean enable, boolean isSetAll) {
        if (isSetAll) {
            this.getView().setEnable(enable, BTN_NEW, BTN_EDIT, BTN_DELETE);
        } else {
            this.getView().setEnable(enable, BTN_NEW);
            this.getView().setEnable(!enable, BTN_EDIT, BTN_DELETE);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Shows the non-modal client guide tips only while the user has never stored a value for
        // the tips setting.
        String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), NOTIFY_UNIQUE_KEY);
        if (null == setting) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.NonModal);
            parameter.setFormId("bos_clientguide_tips");
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        // Lazy loading: the tree asks for a node's children here and gets them from getChildNodes.
        String nodeId = e.getNodeId().toString();
        List<TreeNode> childNodes = getChildNodes(nodeId);
        e.setChildNodes(childNodes);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent treenodeevent) {
        // Clicking a node no longer toggles expansion; the clicked id is cached and its children
        // reloaded before the base handler reloads the list, which calls setFilter with this node
        // as current.
        getTreeModel().setNodeClickExpand(false);
        String nodeId = treenodeevent.getNodeId().toString();
        getPageCache().put("nodeId", nodeId);
        getTreeModel().refreshNode(nodeId);
        //执行刷新列表
        super.treeNodeClick(treenodeevent);
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        // The standard tree-list filter is cancelled because setFilter builds the node filter
        // itself from the node id prefixes.
        e.setCancel(true);
    }

    private boolean isTopNodeId(String currNodeId) {
        return currNodeId.equals(this.getTreeModel().getRoot().getId());
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs evt) {
        // Opening a template requires the query permission item; without it an exception aborts
        // the click.
        boolean isHasPermisson = checkPagePermission("47150e89000000ac");

        if (!isHasPermisson) {
            throw new KDBizException(
                    ResManager.loadKDString("没有查询权限，请添加权限后再试。", "ManagePrintTplListPlugin_1",
                            PROJECT_NAME));
        }

        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        ListSelectedRow listSelectedRow = billList.getCurrentSelectedRowInfo();
        // The list row key is the bos_manageprinttpl id; the template id and its type are read
        // from that record.
        Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
        DynamicObject infoObj = BusinessDataServiceHelper.loadSingle(pkid, BOS_MANAGEPRINTTPL,
                "printtplid_id,type");
        String tplId = infoObj.getString(PRINTTPLID_ID);
        String printType = infoObj.getString("type");

        // Type "B" opens the new print designer, every other type the old form designer; the
        // default hyperlink handling is then cancelled.
        if ("B".equals(printType)) {
            gotoPrintDesigner(tplId);
        } else {
            gotoOldPrintDesigner(tplId);
        }
        evt.setCancel(true);
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // Only a form node passes its id to the bill form as billformid and clears tree_parent_id;
        // root, cloud and app nodes leave the parameters as the base class set them.
        super.beforeShowBill(e);
        BillShowParameter param = e.getParameter();
        String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
        String rootId = getTreeModel().getRoot().getId();
        if (currentNodeId.contains("cloud_") || currentNodeId.contains("app_") || rootId.equals(currentNodeId)) {
            return;
        }
        param.setCustomParam("tree_parent_id", null);
        param.setCustomParam(BILLFORMID, currentNodeId);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);

        String operateKey = evt.getOperateKey();
        // Operations are only acted on when an operation result exists and reports success.
        if (((evt.getOperationResult() != null) && evt.getOperationResult().isSuccess())) {
            if ("donothing_upgrade".equals(operateKey)) {
                String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
                FormShowParameter parameter = new FormShowParameter();
                // Both prefixes are removed so the opened form gets a raw id, e.g. "app_123"
                // becomes "123"; for the root node the id passes through unchanged.
                String curNodeId = currentNodeId.replace("app_", "");
                curNodeId = curNodeId.replace("cloud_", "");
                parameter.getCustomParams().put("currentNodeId", curNodeId);
                parameter.setFormId("bos_tpl_update_tool");
                CloseCallBack callBack = new CloseCallBack(this, UPDATE_OLD_PRINT_TPL);
                parameter.setCloseCallBack(callBack);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCaption(
                        ResManager.loadKDString("模板升级", "ManagePrintTplListPlugin_31", PROJECT_NAME));

                this.getView().showForm(parameter);
            } else if ("donothing_new".equals(operateKey)) {
                String currentNodeId = this.getTreeModel().getCurrentNodeId().toString();
                FormShowParameter parameter = new FormShowParameter();
                String curNodeId = currentNodeId.replace("app_", "");
                curNodeId = curNodeId.replace("cloud_", "");
                parameter.getCustomParams().put("currentNodeId", curNodeId);
                parameter.setFormId("bos_newtpl_guide");
                CloseCallBack callBack = new CloseCallBack(this, "createPrintTemplate");
                parameter.setCloseCallBack(callBack);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCaption(
                        ResManager.loadKDString("创建打印模板", "ManagePrintTplListPlugin_2", PROJECT_NAME));

                this.getView().showForm(parameter);
            } else if ("donothing_delete".equals(operateKey)) {
                deleteInfo();
            } else if ("donothing_copy".equals(operateKey)) {
                copyPrintTemplate();
            } else if ("donothing_import".equals(operateKey)) {
                doImport();
            } else if ("donothing_export".equals(operateKey)) {
                doExport();
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Both default toggles share setTblDefaultState; the localized message passed in is shown
        // when the template is disabled.
        if ("tblsetdefault".equals(itemKey)) {
            setTblDefaultState(itemKey,
                    ResManager.loadKDString("当前模板为禁用状态，无法设置为默认模板。",
                            "ManagePrintTplListPlugin_5", PROJECT_NAME),
                    "ManagePrintTplListPlugin_5");
        } else if ("tblsetundefault".equals(itemKey)) {
            setTblDefaultState(itemKey,
                    ResManager.loadKDString("当前模板为禁用状态，无法撤销默认模板。",
                            "ManagePrintTplListPlugin_6", PROJECT_NAME),
                    "ManagePrintTplListPlugin_6");
        } else if ("importsetting".equals(itemKey)) {
            showPrintTplType();
        } else if ("tbldisable".equals(itemKey)) {
            // Enabling and disabling are performed elsewhere; here only an operation log entry for
            // the selected rows is written.
            BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
            PrintOpLogUtils.addLog(this.getView(), billList.getSelectedRows(), PrintOpLogMsgEnum.TPL_DISABLE);
        } else if ("tblenable".equals(itemKey)) {
            BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
            PrintOpLogUtils.addLog(this.getView(), billList.getSelectedRows(), PrintOpLogMsgEnum.TPL_ENABLE);
        }
    }

    /**
     * Opens the template-type settings form modally, with no callback.
     */
    private void showPrintTplType() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_printtpltype");
        OpenStyle style = new OpenStyle();
        style.setShowType(ShowType.Modal);
        showParameter.setOpenStyle(style);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Create and copy forms return the template id and version; "B" opens the new designer
        // with tplId, anything else reads the id under "id", evicts that print meta cache entry
        // and opens the old designer. A null return means the form was closed without result.
        if ("createPrintTemplate".equals(e.getActionId())
                || "copyPrintTemplate".equals(e.getActionId())) {
            Map returnData = (Map) e.getReturnData();
            if (returnData != null) {
                String tplId = (String) returnData.get("tplId");
                String printV = (String) returnData.get("printV");
                if ("B".equals(printV)) {
                    this.getTreeListView().refresh();
                    gotoPrintDesigner(tplId);
                } else {
                    tplId = (String) returnData.get("id");
                    DataEntityCacheManager cacheManager = new DataEntityCacheManager(
                            "t_svc_printmeta");
                    cacheManager.removeByPrimaryKey(new Object[]{tplId});
                    this.getTreeListView().refresh();
                    gotoOldPrintDesigner(tplId);
                }
            }
        } else if ("doImport".equals(e.getActionId())) {
            // The list is reloaded so imported templates appear.
            this.getTreeListView().refresh();
        } else if (UPDATE_OLD_PRINT_TPL.equals(e.getActionId())) {
            // The upgrade tool returns the new template ids under "newTplIds".
            Map<String, List<String>> returnData = (Map<String, List<String>>) e.getReturnData();
            refreshBillDataAfterUpdateTpl(returnData);
        }
    }

    private void refreshBillDataAfterUpdateTpl(Map<String, List<String>> returnData) {
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        List<String> newTplIds = new ArrayList<>();
        try {
            // Any failure while reading the result is logged and the list is left as it was.
            newTplIds = returnData.get("newTplIds");
        } catch (Exception ex) {
            log.info(ex.getMessage());
            return;
        }
        billList = (BillList) this.getView().getControl(BILLLISTAP);
        // Stores an "in" filter on the new template ids in the qFilter field, so the refresh below
        // and setFilter show only the upgraded templates.
        QFilter filter = new QFilter("printtplid", "in", newTplIds);
        this.qFilter = filter;
        billList.refresh();

    }

    /**
     * 导出
     */
    private void doExport() {
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows.isEmpty()) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请选择模板导出。",
                            "ManagePrintTplListPlugin_8", PROJECT_NAME));
            return;
        }
        // Only new-format templates are exportable; the classification splits them into deletable
        // ones and ones with a preset or foreign-owner number.
        Map<String, List<String>> classifyMap = classifyPackTplId();
        List<String> newCanDelTplIds = classifyMap.get("newCanDelTplIds");
        List<String> newTplCannotDelNumbers = classifyMap.get("newTplCannotDelNumbers");
        List<String> tplidList = new ArrayList<>(10);
        tplidList.addAll(newCanDelTplIds);
        tplidList.addAll(newTplCannotDelNumbers);

        // A size mismatch means some selected rows are old or broken templates. Example: 3 rows
        // selected, one old template, gives 2 collected ids, so the export is refused.
        if (selectedRows.size() != tplidList.size()) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("旧模板不支持导出。",
                            "ManagePrintTplListPlugin_9", PROJECT_NAME));
            return;
        }
        // Presets and templates owned by another ISV are in this list; their numbers are joined
        // into the message and nothing is exported.
        if (newTplCannotDelNumbers.size() != 0) {
            this.getView().showTipNotification(String
                    .format(ResManager.loadKDString("系统预置模板不支持导出：%s。",
                            "ManagePrintTplListPlugin_35", PROJECT_NAME),
                            StringUtils.join(newTplCannotDelNumbers.toArray(), "，")));
            return;
        }
        if (tplidList.size() > 1000) {
            this.getView().showTipNotification(ResManager.loadKDString("最大支持导出1000个模板。",
                    "ManagePrintTplListPlugin_33", PROJECT_NAME));
            return;
        }
        try {
            // Produces an export package for the ids and returns its URL; the log entry is written
            // before the browser download starts.
            String url = tplImpExp.doExport(tplidList, 5000);
            // 写操作日志
            PrintOpLogUtils.addLog(this.getView(), selectedRows, PrintOpLogMsgEnum.TPL_EXPORT);
            this.getView().download(url);
        } catch (Exception e) {
            // Any failure is logged and reported as a generic export error.
            log.error(e);
            this.getView().showErrorNotification(ResManager.loadKDString("模板导出失败。",
                    "ManagePrintTplListPlugin_10", PROJECT_NAME));
        }
    }

    /**
     * 导入打开导入页面
     */
    private void doImport() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_import_printtpl");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The import form is told it is importing print templates; its close callback triggers a
        // list reload.
        parameter.setCustomParam("TplType", TplType.PrintTpl);
        CloseCallBack callBack = new CloseCallBack(this, "doImport");
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    private void setTblDefaultState(String itemKey,
                                    String description, String resourceID) {
        // Changing the default flag requires the edit permission item; without it an exception is
        // thrown.
        boolean isHasPermisson = checkPagePermission("4715a0df000000ac");

        if (!isHasPermisson) {
            throw new KDBizException(
                    ResManager.loadKDString("没有编辑权限，请添加权限后再试。", "ManagePrintTplListPlugin_11",
                            PROJECT_NAME));
        }
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        // No selection does nothing; more than one row is refused because the default is set per
        // single template.
        if (selectedRows.isEmpty()) {
            return;
        }

        if (selectedRows.size() > 1) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请选中一行。",
                            "ManagePrintTplListPlugin_12", PROJECT_NAME));
            return;
        }
        // Focus row is taken now so the same row can be reselected after the list reloads.
        int focusRow = billList.getEntryState().getFocusRow();
        ListSelectedRow listSelectedRow = selectedRows.get(0);
        Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();

        // The record is loaded from cache; a missing record returns silently, a missing template
        // reference shows the stale-data message.
        Map<Object, DynamicObject> cacheObjs = BusinessDataServiceHelper
                .loadFromCache(new Object[]{pkid}, BOS_MANAGEPRINTTPL);
        DynamicObject infoObj = cacheObjs.get(pkid);
        if (infoObj == null) {
            return;
        }
        Object printtplid = infoObj.get("printtplid");
        if (printtplid == null) {
            this.getView().showMessage(errDataMsg);
            return;
        }

        String formId = infoObj.getString("billformId_id");

        // A disabled template cannot change its default state; the message passed by itemClick is
        // reloaded under its resource id.
        boolean tplEnable = getTplEnable(pkid);
        if (!tplEnable) {
            this.getView()
                    .showErrorNotification(
                            ResManager.loadKDString(description, resourceID, PROJECT_NAME));
            return;
        }
        // Setting a default that is already default, or removing one that is not, only shows a
        // tip.
        if (getIsdefault(pkid) && "tblsetdefault".equals(itemKey)) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("已经为默认模板状态。",
                            "ManagePrintTplListPlugin_13", PROJECT_NAME));
            return;
        }

        if (!getIsdefault(pkid) && "tblsetundefault".equals(itemKey)) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("已经为非默认模板状态。",
                            "ManagePrintTplListPlugin_14", PROJECT_NAME));
            return;
        }

        // After the database update the list reloads and the focus row is reselected before the
        // success notice and log entry.
        updateInfo(pkid, formId, itemKey);
        this.getTreeListView().refresh();
        billList.selectRows(focusRow);

        if ("tblsetdefault".equals(itemKey)) {
            this.getView()
                    .showSuccessNotification(ResManager.loadKDString("设为默认模板成功。",
                            "ManagePrintTplListPlugin_15", PROJECT_NAME));
            PrintOpLogUtils.addLog(this.getView(), selectedRows, PrintOpLogMsgEnum.TPL_SET_DEFAULT);
        } else {
            this.getView()
                    .showSuccessNotification(ResManager.loadKDString("撤销默认模板成功。",
                            "ManagePrintTplListPlugin_16", PROJECT_NAME));
            PrintOpLogUtils.addLog(this.getView(), selectedRows, PrintOpLogMsgEnum.TPL_SET_UN_DEFAULT);
        }


    }

    /**
     * Reads the enable field of the template record; only the value "1" counts as enabled.
     */
    public boolean getTplEnable(Long pkid) {
        boolean enable = false;
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("id", "=", pkid);
        DynamicObject tplInfo = QueryServiceHelper.queryOne("bos_manageprinttpl", "enable",
                qFilters);
        String tplenable = (String) tplInfo.get("enable");
        if (tplenable.equals("1")) {
            enable = true;
        }
        return enable;
    }

    /**
     * Reads the isdefault field of the template record and returns it as a primitive boolean.
     */
    public boolean getIsdefault(Long pkid) {
        boolean isdefault = false;
        QFilter[] qFilters = new QFilter[1];
        qFilters[0] = new QFilter("id", "=", pkid);
        DynamicObject tplInfo = QueryServiceHelper.queryOne("bos_manageprinttpl", "isdefault",
                qFilters);
        Boolean tplIsDefault = (Boolean) tplInfo.get("isdefault");
        if (tplIsDefault) {
            isdefault = true;
        }
        return isdefault;
    }

    /**
     * 跳转到新设计器
     */
    private void gotoPrintDesigner(String id) {
        // Opens the new print designer in a new window with the template id and the print template
        // type as custom parameters.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(IDE_PRINTDESIGNER);
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("tplType", TplType.PrintTpl.toString());
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        this.getView().showForm(parameter);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
    }

    /**
     * 跳转到旧表单设计器
     */
    private void gotoOldPrintDesigner(String id) {
        // The old designer needs the app that owns the template, found through the unit-to-form
        // relation entity; no relation means the bound form is gone.
        QFilter qFormId = new QFilter("form", "=", id);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM,
                BIZAPP + ",bizunit", new QFilter[]{qFormId});

        if (StringUtils.isBlank(pageRelInfo)) {
            getView()
                    .showErrorNotification(ResManager.loadKDString("关联的单据不存在或已被删除。",
                            "ManagePrintTplListPlugin_18", PROJECT_NAME));
            return;
        }
        String appId = pageRelInfo.getString(BIZAPP);
        // The old form metadata supplies the number and model type the form designer expects;
        // without it the stale-data message is shown.
        DynamicObject pageInfo = OldPrintTemplateUtil.loadSingleFromCache(id);
        if (pageInfo == null) {
            this.getView().showMessage(errDataMsg);
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_formdesigner");
        parameter.setCustomParam("id", id);
        parameter.setCustomParam(NUMBER, pageInfo.get(NUMBER));
        parameter.setCustomParam(BIZAPPID, appId);
        parameter.setClientParam(MODELTYPE, pageInfo.get(MODELTYPE));
        parameter.setClientParam("modelver", DomainModelType.getVersion());
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        this.getView().showForm(parameter);

    }

    /**
     * Checks the current user's function permission on the template list form; only a result of 1
     * counts as granted.
     */
    private static boolean checkPagePermission(String permissionItemId) {
        long userId = Long.parseLong(RequestContext.get().getUserId());

        int flag = PermissionServiceHelper
                .checkFunctionPermission(userId, 0L, "bos_manageprinttpl", permissionItemId);
        return flag == 1;
    }

    /**
     * 复制打印模板
     */
    @SuppressWarnings("unchecked")
    private void copyPrintTemplate() {
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // Exactly one row must be selected; empty and multiple selections each show a tip.
        if (selectedRows.isEmpty()) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请选择需要复制的模板。",
                            "ManagePrintTplListPlugin_19", PROJECT_NAME));
            return;
        }
        if (selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString(
                    "不支持批量复制，请重新选择数据。", "ManagePrintTplListPlugin_34", PROJECT_NAME));
            return;
        }
        ListSelectedRow listSelectedRow = selectedRows.get(0);
        Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(pkid, BOS_MANAGEPRINTTPL);
        if (obj == null) {
            this.getView().showTipNotification(ResManager.loadKDString("单据不存在不能复制。",
                    "ManagePrintTplListPlugin_30", PROJECT_NAME));
            return;
        }
        DynamicObject printMeta = obj.getDynamicObject("printtplid");
        if (printMeta == null) {
            this.getView().showMessage(errDataMsg);
            return;
        }
        // Type "A" templates are copied through the development copy form, which needs the app,
        // unit and number; other types use the print copy form with only the source id.
        String tplType = printMeta.getString("type");
        // A:老打印模板；B：新打印模板
        if ("A".equalsIgnoreCase(tplType)) {
            // When old printing is switched off by configuration, old templates cannot be copied.
            if (ConfigConstUtil.isOldPrintClose()) {
                String msg = ResManager.loadKDString("旧模板不支持复制。",
                        "ManagePrintTplListPlugin_20", PROJECT_NAME);
                this.getView().showTipNotification(msg);
                return;
            }
            // Copying an old template creates metadata that needs a registered ISV; a blank ISV id
            // aborts with an exception.
            String currentIsv = ISVService.getISVInfo().getId();
            if (StringUtils.isBlank(currentIsv)) {
                String errorMsg = ResManager.loadKDString(
                        "当前数据中心未注册开发商，请用超级用户登录并注册开发商。",
                        "ManagePrintInfoListEdit_0", PROJECT_NAME);
                throw new KDBizException(errorMsg);
            }
            String tplId = obj.getString("printtplid_id");
            String bizUnitId = getUnitId(tplId);
            String bizAppId = getAppId(tplId);
            String number = (String) obj.get("printtplid.number");
            Map<String, Object> map = new HashMap<>();
            map.put("modeltype", "PrintModel");
            map.put("bizunitid", bizUnitId);
            map.put("bizappid", bizAppId);
            map.put("bizentity", tplId);
            map.put("number", number);
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devp_copyprinttpl");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParams(map);
            CloseCallBack callBack = new CloseCallBack(this, "copyPrintTemplate");
            parameter.setCloseCallBack(callBack);
            getView().showForm(parameter);
        } else {
            String tplId = obj.getString("printtplid_id");
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_copyprinttpl");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            Map<String, Object> customParam = new HashMap<>();
            customParam.put("oriTplId", tplId);
            parameter.setCustomParams(customParam);
            CloseCallBack callBack = new CloseCallBack(this, "copyPrintTemplate");
            parameter.setCloseCallBack(callBack);
            getView().showForm(parameter);
        }
    }

    /**
     * Returns the business unit bound to the form id, or an empty string when no relation row
     * exists.
     */
    private String getUnitId(String formId) {
        String unitId = "";
        QFilter qFormId = new QFilter("form", "=", formId);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM,
                "bizunit", new QFilter[]{qFormId});
        if (!StringUtils.isBlank(pageRelInfo)) {
            unitId = pageRelInfo.getString("bizunit");
        }
        return unitId;
    }

    /**
     * Returns the business app bound to the form id, or an empty string when no relation row
     * exists.
     */
    private String getAppId(String formId) {
        String appId = "";
        QFilter qFormId = new QFilter("form", "=", formId);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne(BOS_DEVPORTAL_UNITRELFORM,
                BIZAPP, new QFilter[]{qFormId});
        if (!StringUtils.isBlank(pageRelInfo)) {
            appId = pageRelInfo.getString(BIZAPP);
        }
        return appId;
    }

    /**
     * Writes the default flag with SQL. Setting default on template 5 of form F sets fisdefault
     * "1" on row 5 and "0" on every other row of form F, so a form keeps at most one default;
     * unsetting writes "0" on row 5 only.
     */
    private void updateInfo(Long id, String billFormId, String itemKey) {

        final String UPDATEOTHER_SQL = "update %s set  fisdefault = ? where fbillformid = ? and fid <> ?";

        final String UPDATE_SQL = "update %s set  fisdefault = ? where fid = ?";

        String sql = String.format(UPDATE_SQL, TABLENAME);
        String fisdefaultSelf = "1";
        String fisdefaultOther = "0";
        SqlParameter[] params = new SqlParameter[2];
        if ("tblsetundefault".equals(itemKey)) {
            fisdefaultSelf = "0";
            fisdefaultOther = "0";
        }
        params[0] = new SqlParameter("fisdefault", Types.CHAR, fisdefaultSelf);
        params[1] = new SqlParameter("fid", Types.BIGINT, id);
        String sql1 = String.format(UPDATEOTHER_SQL, TABLENAME);

        SqlParameter[] otherParams = new SqlParameter[3];
        otherParams[0] = new SqlParameter("fisdefault", Types.CHAR, fisdefaultOther);
        otherParams[1] = new SqlParameter("fbillformid", Types.VARCHAR, billFormId);
        otherParams[2] = new SqlParameter("fid", Types.BIGINT, id);
        // Both updates share one transaction; any error marks it for rollback and is rethrown.
        try (TXHandle h = TX.required()) {
            try {
                DB.execute(DBRoute.basedata, sql, params);
                if ("tblsetdefault".equals(itemKey)) {
                    DB.execute(DBRoute.basedata, sql1, otherParams);
                }
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        } catch (Throwable e) {
            // KDException and OrmException propagate unchanged; any other error is wrapped as an
            // SQL error carrying its message.
            if (e instanceof KDException)
                throw (KDException) e;
            if (e instanceof OrmException) {
                throw (OrmException) e;
            } else {
                throw new KDException(e, BosErrorCode.sQL,
                        new Object[]{String.format("Error:%s.", e.getMessage())});
            }
        }
    }

    /**
     * 删除
     */
    private void deleteInfo() {

        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);

        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // Asks for confirmation first; the actual deletion runs in confirmCallBack under the
        // callback id "deleteTpls".
        if (selectedRows == null || selectedRows.isEmpty()) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请选择需要删除的模板。",
                            "ManagePrintTplListPlugin_21", PROJECT_NAME));
            return;
        }
        this.getView()
                .showConfirm(
                        ResManager.loadKDString("删除当前模板，将无法恢复，确认要删除当前模板吗？",
                                "ManagePrintTplListPlugin_22", PROJECT_NAME),
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("deleteTpls", this));
    }


    /**
     * 确认回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Deletes only when the confirm box for "deleteTpls" was answered with Yes.
        if (callBackId.equals("deleteTpls") && event.getResult().equals(MessageBoxResult.Yes)) {
            deleteTpls();
        }
    }

    private void deleteTpls() {
        Map<String, List<String>> classifyMap = classifyPackTplId();
        List<String> newTplCannotDelNumbers = classifyMap.get("newTplCannotDelNumbers");
        List<String> newCanDelTplIds = classifyMap.get("newCanDelTplIds");
        List<String> oldCanDelTplIds = classifyMap.get("oldCanDelTplIds");
        List<String> oldNotDelTplIds = classifyMap.get("oldNotDelTplIds");
        List<String> unusualCanDelTplIds = classifyMap.get("unusualCanDelTplIds");

        // count is the number of classified rows, including those that may not be deleted, so a
        // blocked template always turns the result into the error dialog.
        int count = newCanDelTplIds.size() + oldCanDelTplIds.size() + oldNotDelTplIds.size()
                + unusualCanDelTplIds.size() + newTplCannotDelNumbers.size();

        // The new-template count is the number of print metadata rows removed; the old-template
        // count is zero when any part of that batch failed its checks.
        int newDelSuccess = deleteNewTpls(newCanDelTplIds);
        int oldDelSuccess = deleteOldTpls(oldCanDelTplIds);
        int unusualSuccess = deleteUnusualTpls(unusualCanDelTplIds);

        // Example: 5 rows with 2 system presets give count 5 and successCount 3, so the dialog
        // reports 5, 3 and 2 with the two preset numbers.
        int successCount = newDelSuccess + oldDelSuccess + unusualSuccess;
        if (successCount == count) {
            this.getView()
                    .showSuccessNotification(ResManager.loadKDString("删除成功。",
                            "ManagePrintTplListPlugin_23", PROJECT_NAME));
            BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
            // 写操作日志
            PrintOpLogUtils.addLog(this.getView(), billList.getSelectedRows(), PrintOpLogMsgEnum.TPL_DELETE);
        } else {
            List<String> failNumbers = new ArrayList<>(10);
            failNumbers.addAll(oldNotDelTplIds);
            failNumbers.addAll(newTplCannotDelNumbers);
            showDelErrorInfo(count, successCount, failNumbers);
        }
        // The list reloads whatever the outcome.
        this.getView().invokeOperation("refresh");
    }


    /**
     * Sorts the selected rows into five lists: rows without a template object (ids), new templates
     * that may be deleted (ids), new templates that may not (numbers), old templates that may be
     * deleted (ids) and old ones that may not (numbers).
     */
    private Map<String, List<String>> classifyPackTplId() {
        Map<String, List<String>> classifyMap = new HashMap<>();
        List<String> newTplCannotDelNumbers = new ArrayList<>();
        List<String> newCanDelTplIds = new ArrayList<>();
        List<String> oldCanDelTplIds = new ArrayList<>();
        List<String> oldNotDelTplIds = new ArrayList<>();
        List<String> unusualCanDelTplIds = new ArrayList<>();

        DynamicObjectCollection collection = getSelectRows();

        for (DynamicObject obj : collection) {
            DynamicObject tplObj = obj.getDynamicObject("printtplid");
            if (tplObj == null) {
                unusualCanDelTplIds.add(obj.getString(PRINTTPLID_ID));
                continue;
            }
            // A:老打印模板；B：新打印模板
            String printType = tplObj.getString("type");
            String tplId = tplObj.getString("id");
            String tplNumber = tplObj.getString(NUMBER);
            if ("B".equals(printType)) {
                // A new template owned by another ISV, or of tpltype "1", is blocked and reported
                // by number.
                String isv = obj.getString("printtplid.isv");
                String tplType = obj.getString("printtplid.tpltype");
                if (StringUtils.isNotBlank(isv)
                        && !isv.equals(ISVService.getISVInfo().getId())) {
                    newTplCannotDelNumbers.add(tplNumber);
                } else {
                    // "1"系统预设模板不能删除
                    if ("1".equals(tplType)) {
                        newTplCannotDelNumbers.add(tplNumber);
                    } else {
                        newCanDelTplIds.add(tplId);
                    }
                }
            } else {
                // An old template with a form record is deletable when the current ISV id equals
                // one fixed id or matches the template's ISV ignoring case; if no metadata is
                // found it goes to no list. An old template without a form record is treated as
                // deletable.
                if (OldPrintTemplateUtil.exists(tplId)) {
                    PrintMetadata meta = OldPrintTemplateUtil.findOldPrintMetadata(tplId);
                    if (meta != null) {
                        String currentIsv = ISVService.getISVInfo().getId();
                        boolean isKingdee = StringUtils.equals(currentIsv, "kingdee");
                        if (isKingdee || meta.getIsv().equalsIgnoreCase(currentIsv)) {
                            // 可删除的旧模板
                            oldCanDelTplIds.add(tplId);
                        } else {
                            oldNotDelTplIds.add(tplNumber);
                        }
                    }
                } else {
                    oldCanDelTplIds.add(tplId);
                }
            }
        }
        classifyMap.put("newCanDelTplIds", newCanDelTplIds);
        classifyMap.put("oldCanDelTplIds", oldCanDelTplIds);
        classifyMap.put("oldNotDelTplIds", oldNotDelTplIds);
        classifyMap.put("unusualCanDelTplIds", unusualCanDelTplIds);
        classifyMap.put("newTplCannotDelNumbers", newTplCannotDelNumbers);
        return classifyMap;
    }


    /**
     * Re-queries the selected rows through the list so each row carries the printtplid object and
     * the printtplid.isv and printtplid.tpltype fields used above.
     */
    private DynamicObjectCollection getSelectRows() {
        ListView listview = (ListView) this.getView();
        // 获取列表选中行
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        // 根据筛选行数据查询数据
        QueryResult queryResult = billList.queryDataBySelectedRows(selectedRows);
        return queryResult.getCollection();
    }

    /**
     * Rows whose template object is missing: removes any metadata and resources with that id and
     * returns the number of list records deleted; these deletes run without an explicit
     * transaction.
     */
    private int deleteUnusualTpls(List<String> unusualCanDelTplIds) {
        int success = 0;
        if (unusualCanDelTplIds == null || unusualCanDelTplIds.isEmpty()) {
            return success;
        }
        QFilter qFilter = new QFilter("id", "in", unusualCanDelTplIds);
        DeleteServiceHelper.delete(PRINT_METEDATA, new QFilter[]{qFilter});
        qFilter = new QFilter("printtplid", "in", unusualCanDelTplIds);
        DeleteServiceHelper.delete(PRINT_RESOURCE, new QFilter[]{qFilter});
        success = DeleteServiceHelper.delete(BOS_MANAGEPRINTTPL, new QFilter[]{qFilter});
        return success;
    }

    /**
     * New templates: metadata, resources and list records are removed inside one transaction, and
     * the metadata delete count is returned; any error rolls back and is rethrown.
     */
    private int deleteNewTpls(List<String> newCanDelTplIds) {
        int success = 0;
        if (newCanDelTplIds == null || newCanDelTplIds.isEmpty()) {
            return success;
        }
        TXHandle tx = TX.required();
        try {
            QFilter qFilter = new QFilter("id", "in", newCanDelTplIds);
            success = DeleteServiceHelper.delete(PRINT_METEDATA, new QFilter[]{qFilter});
            qFilter = new QFilter("printtplid", "in", newCanDelTplIds);
            DeleteServiceHelper.delete(PRINT_RESOURCE, new QFilter[]{qFilter});
            DeleteServiceHelper.delete(BOS_MANAGEPRINTTPL, new QFilter[]{qFilter});
        } catch (Throwable e) {
            tx.markRollback();
            throw e;
        } finally {
            if (tx != null) {
                tx.close();
            }
        }
        return success;
    }

    /**
     * Old templates are deleted in two phases: list and metadata records first, then the design
     * form metadata and its cache, which only runs if the first phase removed exactly one row per
     * id.
     */
    private int deleteOldTpls(List<String> oldCanDelTplIds) {
        if (oldCanDelTplIds == null || oldCanDelTplIds.isEmpty()) {
            return 0;
        }
        // Deletion needs a registered ISV; a null ISV name aborts before anything is removed.
        String isvName = ISVService.getISVInfo().getName();
        if (isvName == null) {
            throw new KDBizException(
                    ResManager.loadKDString(
                            "删除失败，当前数据中心未注册开发商，请用超级用户登录并注册开发商。",
                            "ManagePrintTplListPlugin_24", PROJECT_NAME));
        }
        int successCount = 0;
        List<String> canDelTplNumbers = new ArrayList<>(10);
        // Numbers are read now, while the design metadata still exists, because they are needed to
        // clear the distributed cache afterwards.
        Object[] canDelTplIds = oldCanDelTplIds.toArray();
        for (Object id : canDelTplIds) {
            canDelTplNumbers.add(MetadataDao.getNumberById((String) id));
        }

        // 先删除bos_manageprinttpl、bos_print_meta数据，全部成功后再删除设计元数据并清除缓存
        TXHandle tx = TX.required();
        try {
            QFilter qFilter = new QFilter("printtplid", "in", canDelTplIds);
            successCount = DeleteServiceHelper.delete(BOS_MANAGEPRINTTPL, new QFilter[]{qFilter});
            qFilter = new QFilter("id", "in", canDelTplIds);
            int pSuccessCount = DeleteServiceHelper.delete(PRINT_METEDATA, new QFilter[]{qFilter});
            // Both deletes must hit every id; otherwise the transaction is rolled back and zero is
            // reported, e.g. 3 ids with only 2 list rows removed give 0.
            if (successCount != pSuccessCount || successCount != canDelTplIds.length) {
                tx.markRollback();
                successCount = 0;
            }
        } catch (Throwable e) {
            tx.markRollback();
            throw e;
        } finally {
            if (tx != null) {
                tx.close();
            }
        }
        if (successCount == canDelTplIds.length) {
            // The design metadata is removed in its own new transaction, so it does not depend on
            // the outer transaction of the first phase.
            TXHandle tx1 = TX.requiresNew();
            try {
                BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignFormMeta.class),
                        canDelTplIds);
                BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignFormMetaL.class),
                        canDelTplIds);
                for (String tplNumber : canDelTplNumbers) {
                    MetaCacheUtils.removeDistributeCache(new String[]{tplNumber});
                }
            } finally {
                if (tx1 != null) {
                    tx1.close();
                }
            }
        }
        return successCount;
    }

    /**
     * Shows the operation result form with totals and the numbers of templates that could not be
     * deleted. Example: allCount 4, successCount 3 gives a failure count of 1.
     */
    public void showDelErrorInfo(int allCount, int successCount,
                                 List<String> oldNotDelTplIds) {
        ISVService.getISVInfo().getName();
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);

        String title = String.format(
                ResManager.loadKDString("共%1$s张单据，删除成功%2$s张，失败%3$s张。",
                        "ManagePrintTplListPlugin_25", PROJECT_NAME),
                allCount, successCount, (allCount - successCount));
        parameters.setCustomParam("title", title);

        String msg = String.format(
                ResManager.loadKDString("系统预置模板不支持删除：\n%s",
                        "ManagePrintTplListPlugin_26", PROJECT_NAME),
                StringUtils.join(oldNotDelTplIds.toArray(), ","));
        parameters.setCustomParam("errorMsg", msg);
        this.getView().showForm(parameters);
    }

    @Override
    public void search(SearchEnterEvent evt) {
        String searchText = evt.getText();
        TreeNode root = this.getTreeModel().getRoot();
        // A tree without clouds has nothing to search.
        if (CollectionUtils.isEmpty(root.getChildren())) {
            return;
        }
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
        String oldSearchTextCacheKey = this.getView().getPageId() + "_oldSearchText";
        String oldSearchText = pageCache.get(oldSearchTextCacheKey);
        String matchNodesCache = pageCache.get(matchNodesCacheKey);

        // Runs when the stored search text differs from the new text or no match list is stored:
        // matching apps contribute their cloud ids, matching clouds their own ids, and each
        // matched cloud that has no children yet gets its apps loaded so the base search can find
        // them.
        if (((oldSearchText != null && !oldSearchText.equals(searchText))
                || StringUtils.isBlank(matchNodesCache))) {
            Map<String, String> apps = searchApp(searchText);
            Set<String> clouds = searchCloud(root, searchText);
            clouds.addAll(apps.values());
            root.iterate(1, node -> {
                if ((node.getChildren() == null || node.getChildren().size() == 0)
                        && clouds.contains(node.getId())) {
                    List<TreeNode> children = this.getChildNodes(node.getId());
                    this.getTreeModel().addNodes(node.getId(), children);
                }
            });
        }
        // After the base search moves the current node, an app result gets its parent cloud
        // expanded so the focused node is visible.
        super.search(evt);
        String currentNodeId = (String) this.getTreeModel().getCurrentNodeId();
        TreeNode treeNode = this.getTreeModel().getRoot().getTreeNode(currentNodeId);
        if ("app".equals(treeNode.getData())) {
            String parentId = treeNode.getParentid();
            this.getTreeListView().getTreeView().expand(parentId);
        }
        this.getTreeListView().getTreeView().focusNode(treeNode);
    }

    private Map<String, String> searchApp(String searchText) {
        // Builds a contains pattern for a like query, e.g. "fin" becomes "%fin%", and maps each
        // matching app node id to its cloud node id.
        String likeExp = String.format("%%%s%%", searchText);
        List<DynamicObject> objs = getApps(
                new QFilter[]{new QFilter("name", "like", likeExp)}, true, true);
        Map<String, String> apps = new HashMap<>(objs != null ? objs.size() : 0);
        for (DynamicObject obj : objs) {
            apps.put("app_" + obj.getString("id"), "cloud_" + obj.getString("bizcloud_id"));
        }
        return apps;
    }

    /**
     * Matches the text against the top-level cloud node names with case-sensitive contains and
     * returns the prefixed cloud ids.
     */
    private Set<String> searchCloud(TreeNode root, String searchText) {
        Set<String> cloud = new HashSet<String>();
        for (TreeNode node : root.getChildren()) {
            if (node.getText().contains(searchText)) {
                cloud.add("cloud_" + node.getId());
            }
        }
        return cloud;
    }

    /**
     * Loads apps matching the filters minus blacklisted apps and clouds. In runtime-visible mode
     * the portal app is skipped, apps that have extensions are kept only if their runtime info
     * says so and take its name, and other apps must be visible.
     */
    private List<DynamicObject> getApps(QFilter[] filters, boolean isRuntime, boolean onlyVisible) {
        filters = RunModeServiceHelper.getAppAndCloudBlacklistFilters(filters, "id", "bizcloud");
        String fields = "id,name,number,type,industry,bizcloud,sequence,visible";
        Map<Object, DynamicObject> appsMap = BusinessDataServiceHelper
                .loadFromCache("bos_devportal_bizapp", fields, filters, "sequence asc");
        Set<String> extendedAppIds = new HashSet<String>();

        if (isRuntime && onlyVisible) {
            QFilter mstNotNUll = new QFilter("masterid", "is not null", true);
            QFilter mstEmpty = new QFilter("masterid", "!=", " ");
            QFilter[] mstfilters = {mstNotNUll, mstEmpty};
            Map<Object, DynamicObject> appExtends = BusinessDataServiceHelper
                    .loadFromCache("bos_devportal_bizapp", "masterid,visible", mstfilters);
            if (appExtends.size() > 0) {
                for (DynamicObject obj : appExtends.values()) {
                    extendedAppIds.add(obj.getString("masterid"));
                }
            }
        }

        List<DynamicObject> apps = new ArrayList<DynamicObject>();
        if (appsMap != null) {
            for (DynamicObject obj : appsMap.values()) {
                String appId = obj.getString("id");
                String appNum = obj.getString("number");
                if (isRuntime && onlyVisible) {
                    if ("portal".equals(appNum)) {
                        continue;
                    }
                    if (extendedAppIds.contains(appId)) {
                        AppInfo appInfo = AppMetadataCache.getAppInfo(appNum);
                        if (!appInfo.isRealRuntime()) {
                            continue;
                        }

                        obj.set("name", appInfo.getName());
                    } else {
                        boolean visible = obj.getBoolean("visible");
                        if (!visible) {
                            continue;
                        }
                    }
                }

                apps.add(obj);
            }
        }

        final Map<Object, DynamicObject> cloudsMap = getClouds(null);
        try {
            // Apps of the same cloud compare equal; otherwise clouds are ordered by their
            // sequence, and if either cloud is missing the pair compares equal. Sorting errors are
            // only logged, leaving the list in load order.
            Collections.sort(apps, new Comparator<DynamicObject>() {
                @Override
                public int compare(DynamicObject o1, DynamicObject o2) {
                    if (o1.getString("bizcloud_id").equals(o2.getString("bizcloud_id"))) {
                        return 0;
                    } else {
                        DynamicObject obj1 = cloudsMap.get(o1.getString("bizcloud_id"));
                        DynamicObject obj2 = cloudsMap.get(o2.getString("bizcloud_id"));
                        if (obj1 != null && obj2 != null && StringUtils.isNotBlank(obj1.getInt("sequence"))
                                && StringUtils.isNotBlank(obj2.getInt("sequence"))) {
                            return obj1.getInt("sequence") - obj2.getInt("sequence");
                        }
                        return 0;
                    }
                }

            });
        } catch (Exception exception) {
            log.error(exception.getMessage());
        }

        return apps;
    }

    /**
     * Loads clouds with id, name, number and sequence sorted by sequence, after applying the cloud
     * blacklist filter; the result is keyed by cloud id for the comparator in getApps.
     */
    private static Map<Object, DynamicObject> getClouds(QFilter[] filters) {
        String fields = "id,name,number,sequence";
        filters = RunModeServiceHelper.getCloudIdBlacklistFilters(filters, "id");
        return BusinessDataServiceHelper
                .loadFromCache("bos_devportal_bizcloud", fields, filters, "sequence asc");
    }
}
