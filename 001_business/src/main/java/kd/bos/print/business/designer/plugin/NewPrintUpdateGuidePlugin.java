/*
 * Runs a step-by-step wizard that upgrades old print templates. On the first tab the user filters
 * a template list through a cloud/app/menu tree and selects rows. Pressing next dispatches a
 * background job, and a polling progress bar tracks it. When the job finishes, the wizard advances
 * and fills a result grid with each new template's compatibility, colour and report. Finishing
 * keeps the selected new templates and deletes the others. The page cache carries state between
 * events: task id, job info, app id lists, a close flag, the kept template ids and one report JSON
 * per new template. The order is tree build, then selection, then dispatch, then poll, then finish
 * or close.
 */
package kd.bos.print.business.designer.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.report.CellStyle;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.bean.MetaUpdateResult;
import kd.bos.print.business.scheme.dao.TreeDataDao;
import kd.bos.print.business.scheme.entity.Tuple4;
import kd.bos.print.business.scheme.util.PageCacheUtils;
import kd.bos.print.business.utils.OldPrintTemplateUtil;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 模板升级导航
 *
 */
public class NewPrintUpdateGuidePlugin extends AbstractTreeListPlugin
        implements SearchEnterListener, TreeNodeClickListener, TreeNodeQueryListener, ProgresssListener, RowClickEventListener, HyperLinkClickListener, ListRowClickListener {

    /**
     * 云节点前缀
     */
    private static final String PREFIX_CLOUD = "cloud_";

    /**
     * 目录树控件标识
     */
    private static final String TREE_WIDGET_KEY = "tree";

    /**
     * Template-list field compared by equality with the raw node id when the clicked node is
     * neither the root, a cloud nor an app.
     */
    private static final String BILLFORMID = "billformid";

    /**
     * 打印模板管理
     */
    private static final String BOS_MANAGEPRINTTPL = "bos_manageprinttpl";

    /**
     * 模板标识
     */
    private static final String PRINTTPLID_ID = "printtplid_id";

    /**
     * 应用前缀
     */
    private static final String PREFIX_APP = "app_";

    /**
     * 升级成功key
     */
    private static final String UPDATE_KEY = "update_key";

    /**
     * 未升级模板删除key
     */
    private static final String DELET_KEY = "delet_key";

    /**
     * 错误模板
     */
    private static final String ERROR_TPL_KEY = "error_tpl";

    /**
     * 查询框控件标识
     */
    private static final String SEARCH_WIDGET_KEY = "searchap";

    /**
     * 资源所属项目
     */
    private static final String TYPE_KEY = "bos-print-business";

    /**
     * Resource project of the localized job title built in buildJobFormInfo.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * 升级加载任务ID
     */
    private static final String CACHEKEY_TASKID = "print_update_taskid";

    /**
     * 后台任务
     */
    private static final String CACHEKEY_JOBFORMINFO = "print_update_jobforminfo";

    /**
     * 升级详情表格控件
     */
    private static final String UPDATE_DETAIL = "updatedetail";

    /**
     * 关闭标识
     */
    private static final String CLOSE_FLAG = "closeFlag";

    /**
     * 项目名称
     */
    private static final String PROJECT_NAME = "bos-print-business";

    /**
     * Form opened in a new window by gotoPrintDesigner for a newly generated template.
     */
    private static final String IDE_PRINTDESIGNER = "ide_printdesigner";

    /**
     * Form shown modally by gotoReport with the cached upgrade report JSON.
     */
    private static final String BOS_UPDATE_REPORT = "bos_update_report_info";

    /**
     * Entity whose rows are removed by printtplid inside the same transaction that deletes new
     * templates.
     */
    private String PRINT_RESOURCE="bos_print_resource";

    /**
     * Metadata entity holding generated templates; rows with tpltype "1" count as system preset
     * and block deletion.
     */
    private static final String PRINT_METEDATA="bos_print_meta";

    /**
     * Filter path to the business app id of the template's bill form; always used with an "in"
     * list of app ids.
     */
    private static final String KEY_BILLFORMID_APPID = "billformid.bizappid.id";

    /**
     * Page-cache key whose JSON list of app ids restricts the template list when the root node is
     * clicked; without it the root shows only the type filter.
     */
    private static final String APP_IDS= "appIds";

    /**
     * 子应用ID
     */
    private static final String App_EXT_IDS = "appExtIds";

    /**
     * Compatibility is a fraction where 1 means full match, so this value is 1, not 100. setColor
     * compares it with compareTo, so a value of 1.00 also counts as equal.
     */
    private static final BigDecimal ONE_HUNDRED_PERCENT = BigDecimal.valueOf(1);

    /**
     * Threshold for the middle colour: compatibility must be strictly above 0.5, so exactly 0.5
     * falls into the lowest band.
     */
    private static final BigDecimal FIFTY_PERCENT = BigDecimal.valueOf(0.5);

    /**
     * Receives JSON parse failures from setResultValue, which are logged instead of thrown.
     */
    private static final Log log = LogFactory.getLog(NewPrintUpdateGuidePlugin.class);

    /**
     * Wires every control event this wizard reacts to. The bill list listeners keep the next
     * button in step with the current selection on the first tab.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ProgressBar progressbar = this.getControl("progressbarap");
        progressbar.addProgressListener(this);
        EntryGrid entryGrid = this.getControl(UPDATE_DETAIL);
        entryGrid.addHyperClickListener(this);
        entryGrid.addRowClickListener(this);
        this.addClickListeners("btncancel");
        this.addClickListeners("billlistap");
        TreeView treeLeft = (TreeView) this.getControl(TREE_WIDGET_KEY);
        treeLeft.addTreeNodeQueryListener(this);
        treeLeft.addTreeNodeClickListener(this);
        BillList billList = this.getControl("billlistap");
        // Clearing or select-all on the list does not pass through listRowClick, so each one
        // re-runs setTabUseful. Otherwise next could stay enabled with nothing selected.
        billList.addClearSelectionListener(new Consumer<EventObject>() {
            @Override
            public void accept(EventObject eventObject) {
                setTabUseful();
            }
        });
        billList.addListRowSelectAllListeners(new Consumer<ListRowSelectAllEvent>() {
            @Override
            public void accept(ListRowSelectAllEvent listRowSelectAllEvent) {
                setTabUseful();
            }
        });
        billList.addListRowClickListener(this);
    }

    /**
     * Next is disabled before any row is picked. Building the tree also simulates a root click, so
     * the list is filtered by the cached app ids from the start.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setTabUseful();
        initTree();
    }

    /**
     * Registers the step buttons. CLOSE_FLAG starts as "true", so a mid-wizard close asks for
     * confirmation until finishUpdate or the confirmed exit sets it to "false".
     */
    @Override
    public void initialize() {
        EntryGrid dsentry = this.getControl(UPDATE_DETAIL);
        dsentry.addRowClickListener(this);
        this.addClickListeners("btnnext", "btnprev", "btndone");
        IPageCache iPageCache = getPageCache();
        iPageCache.put("oneTime", "true");
        iPageCache.put(CLOSE_FLAG, "true");
    }

    /**
     * 初始化树表
     */
    private void initTree() {
        // 获取树列表控件
        TreeView tree = this.getView().getControl(TREE_WIDGET_KEY);
        // 清空所有节点
        tree.deleteAllNodes();
        // 设置根节点
        TreeNode root = new TreeNode();
        // The empty parent id marks this node as the top of the tree; its id "rootNode" is what
        // isTopNodeId checks.
        root.setParentid("");
        root.setText(ResManager.loadKDString("全部", "NewPrintUpdateGuidePlugin_1",
                TYPE_KEY));
        root.setId("rootNode");
        root.setIsOpened(true);
        // Cloud nodes come from the page-cache-aware DAO. Only their children are loaded lazily,
        // through queryTreeNodeChildren.
        List<TreeNode> cloudNodes = TreeDataDao.getAllCloudsByUpdate(getPageCache());
        root.setChildren(cloudNodes);
        tree.addNode(root);
        // 默认选中根节点
        tree.focusNode(root);
        // Runs the same path as a user click on the root, so the page cache and the list filter
        // are set consistently on open.
        TreeNodeEvent nodeEvent = new TreeNodeEvent(this,root.getParentid(),root.getId());
        this.treeNodeClick(nodeEvent);
    }

    /**
     * Interception happens only while the flag is "true" and the current tab is neither the first
     * nor the last. For example, closing on the middle tab is cancelled and a Yes/No confirm
     * opens, while closing on the first tab goes through at once.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        IPageCache iPageCache = this.getPageCache();
        String closeFlag = iPageCache.get(CLOSE_FLAG);
        if("true".equals(closeFlag) && !isLastStep()&&!isFirstStep()){
            e.setCancel(true);
            this.getView().showConfirm(ResManager.loadKDString("关闭后将结束本次升级，是否退出本页?", "WizardPlugin_0", "bos-designer-plugin"), MessageBoxOptions.YesNo, new ConfirmCallBackListener("exitGuideCallBack"));
        }
    }

    /**
     * 对话框回调
     * @param evt
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {

    }

    /**
     * 目录树搜索框处理
     *
     * @param searchEnterEvent
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // 获取搜索框值
        String searchText = searchEnterEvent.getText();
        //获取树列表控件
        TreeView tree = this.getView().getControl(TREE_WIDGET_KEY);
        // 根据关键字查询节点数据
        Tuple4<List<TreeNode>, TreeNode, String, String> result = TreeDataDao.searchNodesByUpdate(getPageCache(), searchText);
        // item1 holds nodes to insert, item2 the node to focus, and item3/item4 node ids to
        // expand. A null focus node means nothing matched.
        List<TreeNode> treeNodes = result.item1;
        TreeNode focusNode = result.item2;
        if (focusNode == null) {
            getView().showTipNotification(ResManager.loadKDString("已完成搜索，没有找到搜索项。", "AbstractTreeListPlugin_1", PROJECT_NAME));
            return;
        }
        // 可能有多个
        if (!treeNodes.isEmpty()) {
            // 查询节点子节点数据
            TreeNodeEvent event = new TreeNodeEvent(this,focusNode.getParentid(),focusNode.getId());
            // Clicking the found node re-filters the template list and loads its children before
            // the extra nodes are inserted.
            treeNodeClick(event);
            String nodeId = focusNode.getId();
            // For an app hit, the returned nodes are added and the node named by item3 is
            // expanded.
            if (nodeId.startsWith(PREFIX_APP)) {
                tree.addNodes(treeNodes);
                tree.expand(result.item3);
            } else if (nodeId.startsWith("menu_")) {
                // For a menu hit, the results are split by prefix so the two groups can be added
                // in the required order. Nodes with neither prefix are dropped. item4 is then
                // expanded before item3.
                List<TreeNode> appNodes = new ArrayList<>(10);
                List<TreeNode> menuNodes = new ArrayList<>(10);
                for (TreeNode treeNode : treeNodes) {
                    // 应用节点先于菜单节点添加
                    if (treeNode.getId().startsWith("menu_")) {
                        menuNodes.add(treeNode);
                    } else if (treeNode.getId().startsWith(PREFIX_APP)) {
                        appNodes.add(treeNode);
                    }
                }
                tree.addNodes(appNodes);
                tree.addNodes(menuNodes);
                tree.expand(result.item4);
                tree.expand(result.item3);
            }
            tree.focusNode(focusNode);
        } else if (focusNode != null && focusNode.getId().startsWith(PREFIX_CLOUD)) {
            // A cloud hit with no extra nodes only needs focusing, because its children are
            // already loadable on click.
            tree.focusNode(focusNode);
        }
    }

    /**
     * 树点击事件
     * @param evt
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        //点击新的树节点时，需要更新pagecache,移除旧的树节点信息
        Object nodeId = evt.getNodeId();
        // The parent id is needed to resolve a menu, because a menu is looked up under its app.
        Object parentId = evt.getParentNodeId();
        if(nodeId != null) {
            String nodeIdStr = String.valueOf(nodeId);
            // A menu node under an app stores its form id (the node id without "menu_") and the
            // menu's form number in the page cache. Every other node clears both keys, so stale
            // form data never survives a click elsewhere.
            if(nodeIdStr.startsWith("menu_") && parentId != null) {
                String parentIdStr = String.valueOf(parentId);
                AppMenuElement menu = AppMetaServiceHelper.getMenuById(nodeIdStr.replace("menu_",""), parentIdStr.replace(PREFIX_APP,""), true);
                PageCacheUtils.cacheValueToPageCache(this.getPageCache(),"form_id",nodeIdStr.replace("menu_",""));
                PageCacheUtils.cacheValueToPageCache(this.getPageCache(),"form_number",menu.getFormNumber());
            }else {
                PageCacheUtils.removeValueFromPageCache(this.getPageCache(), "form_id");
                PageCacheUtils.removeValueFromPageCache(this.getPageCache(), "form_number");
            }
            // 请求树子节点数据
            TreeNodeEvent event = new TreeNodeEvent(this,parentId,nodeId);
            // The children request is re-dispatched with the same ids. queryTreeNodeChildren only
            // fetches for cloud nodes.
            this.queryTreeNodeChildren(event);
            TreeView tree = this.getView().getControl(TREE_WIDGET_KEY);
            // 设置树展开
            tree.expand(nodeId.toString());
            // 记录当前聚焦的菜单节点
            this.afterTreeNodeFocus(nodeIdStr);
        }

        BillList billList = this.getView().getControl("billlistap");
        // Every filter starts with type "A", the same type that updateChoose later sends to the
        // job.
        QFilter filter = new QFilter("type", "=", "A");
        String nodeIdStr = evt.getNodeId().toString();
        // 按所选节点过滤模板列表
        if (!isTopNodeId(nodeIdStr)) {
            // For a cloud, the filter collects each child app id plus that app's extension ids
            // from the App_EXT_IDS map. Example: apps "app_1" and "app_2" with the map
            // {"1":["11"]} give the list [1, 11, 2]. With no apps or no cached map, no app
            // condition is added.
            if (nodeIdStr.startsWith(PREFIX_CLOUD)) {
                List<TreeNode> appNodes = TreeDataDao.getAppByCloudId(getPageCache(), nodeIdStr);
                String appExtStr = getPageCache().get(App_EXT_IDS);
                if (!CollectionUtils.isEmpty(appNodes) && appExtStr != null) {
                    Map<String, List<String>> appExtMap = SerializationUtils.fromJsonString(appExtStr, Map.class);
                    List<String> appIds = new ArrayList<>(10);
                    appNodes.stream().map(m -> StringUtils.substringAfter(m.getId(), "_")).forEach(appId -> {
                        appIds.add(appId);
                        List<String> appExtIds;
                        if ((appExtIds = appExtMap.get(appId)) != null) {
                            appIds.addAll(appExtIds);
                        }
                    });
                    filter.and(new QFilter(KEY_BILLFORMID_APPID, "in", appIds));
                }
            } else if (nodeIdStr.startsWith(PREFIX_APP)) {
                // The app id is the text after the first "_", so "app_5" becomes "5". Extension
                // ids are appended when the cached map has an entry for it.
                String appId = StringUtils.substringAfter(String.valueOf(nodeId), "_");
                List<String> appIds = new ArrayList<>(10);
                appIds.add(appId);
                String appExtStr = getPageCache().get(App_EXT_IDS);
                if (appExtStr != null) {
                    Map<String, List<String>> appExtMap = SerializationUtils.fromJsonString(appExtStr, Map.class);
                    List<String> appExtIds;
                    if ((appExtIds = appExtMap.get(appId)) != null) {
                        appIds.addAll(appExtIds);
                    }
                }
                filter.and(new QFilter(KEY_BILLFORMID_APPID, "in", appIds));
            } else {
                // The raw node id object is used, not the string form.
                filter.and(new QFilter(BILLFORMID, "=", nodeId));
            }
        } else {
            // At the root, the list is limited to the cached app ids when present; otherwise only
            // templates of type "A" are filtered.
            String str = getPageCache().get(APP_IDS);
            if (str != null) {
                List<?> appIds = SerializationUtils.fromJsonStringToList(str, String.class);
                filter.and(new QFilter(KEY_BILLFORMID_APPID, "in", appIds));
            }
        }
        // 过滤模板类型不是单据模板的
        billList.setFilter(filter);
        // Refresh is required for the new filter to take effect in the list.
        billList.refresh();
    }

    /**
     * 加载树下一级节点
     *
     * @param treeNodeEvent
     */
    @Override
    public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {
        TreeView tree = this.getView().getControl(TREE_WIDGET_KEY);
        String nodeId = treeNodeEvent.getNodeId().toString();
        // Stays null for any non-cloud node, so nothing is added or focused for those nodes.
        Tuple<TreeNode, List<TreeNode>> nodes = null;
        // 仅云节点需要加载下一级
        if (nodeId.startsWith(PREFIX_CLOUD)) {
            // 根据树节点ID获取下一级树节点
            nodes = TreeDataDao.getChildrenNodeById(getPageCache(), nodeId);
        }
        if (nodes != null && !CollectionUtils.isEmpty(nodes.item2)) {
            for (TreeNode treeNo : nodes.item2) {
                // Empty child lists are replaced with null, so these nodes carry no child list
                // instead of an empty one.
                if (treeNo.getChildren() != null && treeNo.getChildren().size() == 0) {
                    treeNo.setChildren(null);
                }
            }
            tree.addNodes(nodes.item2);
        }
        // item1 is the node the DAO returns for focusing after its children are inserted.
        if (nodes != null && nodes.item1 != null) {
            tree.focusNode(nodes.item1);
        }
    }

    /**
     * 点击处理
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        // 获取事件源
        Control source = (Control) evt.getSource();
        // 获取事件源标识
        String key = source.getKey();
        // Only the three step buttons act here; other click sources registered in registerListener
        // fall through to default.
        switch(key){
            case "btnnext":
                next();
                break;
            case "btnprev":
                previous();
                break;
            case "btndone":
                closeWin();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the kept new template ids, stored as JSON under UPDATE_KEY by finishUpdate, to the
     * parent page before closing.
     */
    private void closeWin() {
        Map<String, Object> res = new HashMap<>();
        IPageCache iPageCache = this.getPageCache();
        res.put("newTplIds", JSON.parseArray(iPageCache.get(UPDATE_KEY), String.class));
        this.getView().returnDataToParent(res);
        this.getView().close();
    }

    /**
     * Sets the opening state of the wizard: no done button, no way back, and step 0 marked as in
     * process.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 隐藏完成按钮
        this.getView().setVisible(false,"btndone");
        // 上一步按钮置灰
        this.getView().setEnable(Boolean.valueOf(false),"btnprev");
        //设置步骤状态
        this.setWizard(0, "process");
    }

    /**
     * The wizard control takes a map of the zero-based step index and a status string such as
     * "process" or "finish".
     */
    private void setWizard(int step, String stepStatus) {
        // 获取步骤器控件
        Wizard wizard = (Wizard)this.getControl("wizardap");
        // 设置步骤状态
        Map<String, Object> currentStepMap = new HashMap<String, Object>();
        currentStepMap.put("currentStep", step);
        currentStepMap.put("currentStatus", stepStatus);
        //设置步骤显示
        wizard.setWizardCurrentStep(currentStepMap);
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // Runs only for the exit confirmation raised in beforeClosed, and only when the user
        // chooses Yes.
        if("exitGuideCallBack".equals(e.getCallBackId())
                && MessageBoxResult.Yes.equals(e.getResult())){
            EntryGrid entryGrid = this.getControl(UPDATE_DETAIL);
            EntryData entryData = entryGrid.getEntryData();
            DynamicObject[] dynamicObjects = entryData.getDataEntitys();
            if(dynamicObjects.length>0){
                List<String> tplids = new ArrayList<>();
                for (int i = 0; i < dynamicObjects.length; i++) {
                    DynamicObject dynamicObject = dynamicObjects[i];
                    BigDecimal decimalfield = (BigDecimal) dynamicObject.get("decimalfield");
                    // Only rows with non-zero compatibility have their new template deleted.
                    // getTplMap likewise never deletes zero-compatibility templates.
                    if(decimalfield.compareTo(BigDecimal.ZERO) != 0) {
                        String newtplid = (String) dynamicObject.get("newtplid");
                        tplids.add(newtplid);
                    }
                }
                deleteNewTpls(tplids);
            }
            IPageCache iPageCache = this.getPageCache();
            // The flag must be "false" before close(), or beforeClosed would cancel the close
            // again and show the same confirmation.
            iPageCache.put(CLOSE_FLAG,"false");
            this.getView().close();
        }
    }

    /**
     * 获取任务ID
     */
    private String getTaskId() {
        // A task id passed in the form's custom parameters takes precedence over the one cached by
        // putTaskId.
        if (this.getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_TASKID)) {
            return (String) this.getView().getFormShowParameter().getCustomParam(CACHEKEY_TASKID);
        }
        return getPageCache().get(CACHEKEY_TASKID);
    }

    /**
     * 存放任务ID
     *
     * @param taskId
     */
    private void putTaskId(String taskId) {
        // Read back by getTaskId on every progress poll.
        this.getPageCache().put(CACHEKEY_TASKID, taskId);
    }

    /**
     * @param jobFormInfo
     */
    private void putJobFormInfo(JobFormInfo jobFormInfo) {
        // Null removes the cached job info; otherwise the info is stored as JSON.
        if (jobFormInfo == null) {
            this.getPageCache().remove(CACHEKEY_JOBFORMINFO);
        } else {
            String str = SerializationUtils.toJsonString(jobFormInfo);
            this.getPageCache().put(CACHEKEY_JOBFORMINFO, str);
        }
    }

    /**
     * 处理每个步骤
     * @param currentTab
     */
    private void stepHandler(String currentTab){
        // Runs the action of the tab being left, before next switches tabs. "update" needs no
        // action because setProgressDone advances from it itself.
        switch(currentTab){
            case "choose":
                this.updateChoose();
                break;
            case "update":
                break;
            case "handler":
                finishUpdate();
                break;
            default:
                break;
        }
    }


    /**
     * 是否是最后一步
     */
    private boolean isLastStep(){
        Tab tab = this.getView().getControl("guidecontent");
        String currentTab = tab.getCurrentTab();
        // Compares the current tab key with the key of the last tab item.
        if(currentTab.equals(tab.getItems().get(tab.getItems().size()-1).getKey())){
            return true;
        }
        return false;
    }

    /**
     * 是否是第一步
     * @return
     */
    private boolean isFirstStep(){
        Tab tab = this.getView().getControl("guidecontent");
        String currentTab = tab.getCurrentTab();
        // Compares the current tab key with the key of the first tab item.
        if(currentTab.equals(tab.getItems().get(0).getKey())){
            return true;
        }
        return false;
    }
    /**
     * 下一步
     */
    private void next(){
        Tab tab = this.getView().getControl("guidecontent");
        String currentTab = tab.getCurrentTab();
        // Runs the step action before switching. If updateChoose or finishUpdate throws, no tab
        // change happens.
        stepHandler(currentTab);
        for(int i=0;i<tab.getItems().size();i++){
            // On the last tab the loop stops at once, so next never moves past the final step.
            if(currentTab.equals(tab.getItems().get(tab.getItems().size()-1).getKey()))
                break;
            Control control = tab.getItems().get(i);
            if(control.getKey().equals(currentTab)){
                // Example: on item 0, i=0 matches, so item 1 becomes active, wizard step 0 is
                // marked finish and step 1 process.
                tab.activeTab(tab.getItems().get(i+1).getKey());
                //设置步骤状态为完成
                setWizard(i, "finish");
                //设置步骤下一步处在处理状态
                setWizard(i+1, "process");
                break;
            }
        }
    }

    /**
     * 升级操作
     */
    private void updateChoose(){
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        for (ListSelectedRow listSelectedRow : selectedRows) {
            //获取点击行数据
            Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
            //获取到当前行数据
            DynamicObject infoObj = BusinessDataServiceHelper.loadSingle(pkid, BOS_MANAGEPRINTTPL,PRINTTPLID_ID+","+"type");
            // 获取打印模板ID
            String tplId = infoObj.getString(PRINTTPLID_ID);
            //升级类型确认，如：元数据为A，系统预置不能升级
            String printType = infoObj.getString("type");
        }

        // Starting the bar begins the onProgress polling that eventually advances the wizard.
        ProgressBar bar = (ProgressBar)this.getView().getControl("progressbarap");
        bar.setPercent(0);
        bar.start();

        List<String> tplIds = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : selectedRows) {
            //获取点击行数据
            Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
            //获取到当前行数据
            DynamicObject infoObj = BusinessDataServiceHelper.loadSingle(pkid, BOS_MANAGEPRINTTPL,PRINTTPLID_ID+","+"type");
            // 获取打印模板ID
            String tplId = infoObj.getString(PRINTTPLID_ID);
            //升级类型确认，如：元数据为A，系统预置不能升级
            String printType = infoObj.getString("type");
            // Only rows of type "A" are sent. Templates of other types are silently left out of
            // the job.
            if("A".equals(printType)){
                tplIds.add(tplId);
            }
        }
        JobFormInfo jobFormInfo = buildJobFormInfo();
        IPageCache iPageCache = this.getPageCache();
        // 存放任务id
        iPageCache.put("jobId", jobFormInfo.getJobInfo().getId());
        Map params = jobFormInfo.getParams();
        jobFormInfo.getJobInfo().setParams(params);
        // 提交后台任务
        params.put("tplIds", tplIds);
        // Dispatch returns the task id that onProgress uses to query status and progress.
        String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
        // 存入缓存
        putTaskId(taskId);
        putJobFormInfo(jobFormInfo);
        // Both navigation buttons stay disabled while the job runs; setProgressDone re-enables
        // them.
        this.getView().setEnable(Boolean.valueOf(false),"btnnext");
        this.getView().setEnable(Boolean.valueOf(false),"btnprev");
        return;
    }

    /**
     * True when at least one list row is selected; this drives the next button on the first tab.
     */
    private boolean validationUpdateChoose(ListSelectedRowCollection selectedRows) {
        if(selectedRows.size()==0){
            return false;
        }
        return true;
    }

    /**
     * 完成升级
     */
    private void finishUpdate(){
        // Shows done and hides prev/next, so from here the wizard can only be closed.
        this.hideCloseTab();
        Label success = this.getView().getControl("successlabel");
        EntryGrid entryGrid = this.getView().getControl(UPDATE_DETAIL);
        int[] selectRows = entryGrid.getSelectRows();
        Map<String, List> map = getTplMap(entryGrid);
        // Success count equals the selected grid rows minus the selected rows with zero
        // compatibility. Example: 5 rows selected with 1 at zero gives 4.
        Integer successNum = selectRows.length -map.get(ERROR_TPL_KEY).size();
        success.setText(successNum+"");
        // New templates of unselected rows with non-zero compatibility are deleted. This can throw
        // if any of them is a system preset.
        deleteNewTpls(map.get(DELET_KEY));
        IPageCache iPageCache = this.getPageCache();
        // After finishing, closing no longer asks for confirmation.
        iPageCache.put(CLOSE_FLAG,"false");
        List  list = map.get(UPDATE_KEY);
        // Stores the selected non-zero template ids for closeWin to return to the parent.
        iPageCache.put(UPDATE_KEY,JSON.toJSONString(list));
        addLog(list);
    }

    /**
     * Writes one operation log entry per template-management record whose printtplid is in the
     * list, using its number, to the parent view. An empty list or no matching records writes
     * nothing.
     */
    private void addLog(List list) {
        if(CollectionUtils.isEmpty(list)) {
            return;
        }
        Map<Object, DynamicObject> objectMap = BusinessDataServiceHelper.loadFromCache(BOS_MANAGEPRINTTPL, "number",
                new QFilter[] { new QFilter("printtplid_id", "in", list) });
        if(CollectionUtils.isEmpty(objectMap)) {
            return;
        }
        for (DynamicObject value : objectMap.values()) {
            String preDescription = String.format("编码%s，", value.getString("number"));
            PrintOpLogUtils.addLog(getView().getParentView(), preDescription, PrintOpLogMsgEnum.TPL_UPDATE);
        }
    }

    /**
     * 判断数组中是否包含目标值
     */
    public static boolean contains(int[] arr, int targetValue) {
        // Linear scan used by getTplMap to test whether a row index is selected.
        for (int s : arr) {
            if (s == targetValue)
                return true;
        }
        return false;
    }

    /**
     * 对比以及选择获取
     */
    private Map<String,List> getTplMap(EntryGrid entryGrid) {
        // Sorts every grid row into one of three buckets: kept (update), failed (error) and to
        // delete. Example: compatibilities [1, 0, 0.6] with rows 0 and 1 selected give
        // update=[id0], error=[id1], delete=[id2]. An unselected zero row lands in no bucket.
        Map<String,List> map = new HashMap<>();
        map.put(UPDATE_KEY,new ArrayList());
        map.put(DELET_KEY,new ArrayList());
        map.put(ERROR_TPL_KEY,new ArrayList());
        EntryData entryData = entryGrid.getEntryData();
        int[] selectRows = entryGrid.getSelectRows();
        DynamicObject[] dynamicObjects = entryData.getDataEntitys();
        for (int i=0;i<dynamicObjects.length;i++) {
            DynamicObject dynamicObject = dynamicObjects[i];
            String newtplid = (String) dynamicObject.get("newtplid");
            BigDecimal decimalfield = (BigDecimal)dynamicObject.get("decimalfield");
            // Row indexes from getSelectRows match the positions in getDataEntitys.
            if(contains(selectRows,i)){
                if(decimalfield.compareTo(BigDecimal.ZERO) == 0)
                    map.get(ERROR_TPL_KEY).add(newtplid);
                else
                    map.get(UPDATE_KEY).add(newtplid);
            }else {
                //未选中的行，兼容度不为0时删除新模板
                if(decimalfield.compareTo(BigDecimal.ZERO) != 0)
                    map.get(DELET_KEY).add(newtplid);
            }
        }
        return map;
    }

    /**
     * Collects the new template id of every grid row except rows whose difference text equals the
     * localized already-upgraded message. Those rows have no new template to delete.
     */
    private List<String> getTplList(EntryGrid entryGrid) {
        List<String> tplList = new ArrayList<>();
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dynamicObjects = entryData.getDataEntitys();
        for (int i=0;i<dynamicObjects.length;i++){
            DynamicObject dynamicObject = dynamicObjects[i];
            String textfield = (String)dynamicObject.get("textfield");
            // The match depends on the job writing exactly this localized string into the row's
            // text field.
            if(ResManager.loadKDString("模板已经升级过，不允许再次升级", "MetaUpdateTask_3", PROJECT_NAME)
                .equals(textfield)){
                continue;
            }
            String newtplid = (String) dynamicObject.get("newtplid");
            tplList.add(newtplid);
        }
        return tplList;
    }

    /**
     * 批量删除模板
     *
     * @param newCanDelTplIds
     * @return
     */

    private int deleteNewTpls(List<String> newCanDelTplIds) {
        // Returns the number of metadata rows deleted; a null or empty list returns 0 without
        // touching the database.
        int success = 0;
        if (newCanDelTplIds == null || newCanDelTplIds.isEmpty())
            return success;
        QFilter qFilter = new QFilter("id", "in", newCanDelTplIds);
        // 系统预置模板不能删除
        qFilter.and("tpltype", "=", "1");
        // Checks first whether any requested id is a system preset, before any deletion.
        Map<Object, DynamicObject> sysTplMap =
                BusinessDataServiceHelper.loadFromCache(PRINT_METEDATA, "id,name", new QFilter[] {qFilter});
        // Any preset blocks the whole batch with an exception listing their names, and nothing is
        // deleted.
        if(sysTplMap != null && sysTplMap.size()>0) {
            String message = ResManager.loadKDString("系统预置模板不支持删除：\n%s","ManagePrintTplListPlugin_26", PROJECT_NAME);
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<Object, DynamicObject> entry : sysTplMap.entrySet()) {
                builder.append(",").append(entry.getValue().getLocaleString("name"));
            }
            // The names are built as ",A,B"; removing the first comma gives "A,B".
            message = String.format(message,builder.toString().replaceFirst(",",""));
            throw new KDBizException(message);
        }
        // All three deletions share one transaction.
        try(TXHandle tx = TX.required()){
            try {
                // The filter is rebuilt without the tpltype condition, so every requested id is
                // deleted.
                qFilter = new QFilter("id", "in", newCanDelTplIds);
                success = DeleteServiceHelper.delete(PRINT_METEDATA, new QFilter[] {qFilter});
                //处理关联的升级信息，删除模板时，同步删除关联信息
                qFilter = new QFilter("printtplid", "in", newCanDelTplIds);
                DeleteServiceHelper.delete(PRINT_RESOURCE, new QFilter[] {qFilter});
                DeleteServiceHelper.delete(BOS_MANAGEPRINTTPL, new QFilter[] {qFilter});
            } catch (Throwable e) {
                // Marking rollback before rethrowing undoes any deletion already done in this
                // transaction.
                tx.markRollback();
                throw e;
            }
        }
        return success;
    }

    /**
     * Switches the footer to the finish state with a single done button.
     */
    private void hideCloseTab(){
        this.getView().setVisible(true,"btndone");
        this.getView().setVisible(false,"btnprev");
        this.getView().setVisible(false,"btnnext");
    }
    /**
     * 上一步
     */
    private void previous(){
        // Going back from item 1 to item 0 disables prev, enables next and deletes the new
        // templates from the last job run, so a new run starts without them. Going back from item
        // 2 re-enables next.
        Tab tab = this.getView().getControl("guidecontent");
        String currentTab = tab.getCurrentTab();
        for(int i=0;i<tab.getItems().size();i++){
            //设置上一步骤为处理中
            setWizard(i-1, "process");
            if (currentTab.equals(tab.getItems().get(1).getKey())) {
                this.getView().setEnable(Boolean.valueOf(false),"btnprev");
                this.getView().setEnable(Boolean.valueOf(true),"btnnext");
                deleteLastNewTpl();
            }
            else if (currentTab.equals(tab.getItems().get(2).getKey())) {
                this.getView().setEnable(Boolean.valueOf(true),"btnnext");
            }
            Control control = tab.getItems().get(i);
            if(control.getKey().equals(currentTab)){
                // Activates the tab before the current one and stops scanning.
                tab.activeTab(tab.getItems().get(i-1).getKey());
                break;
            }
        }
    }

    /**
     * Deletes the new templates of every grid row that getTplList includes, selected or not.
     */
    private void deleteLastNewTpl(){
        EntryGrid entryGrid = this.getView().getControl(UPDATE_DETAIL);
        List<String> tplList = getTplList(entryGrid);
        deleteNewTpls(tplList);
    }


    /**
     * Caches the focused menu node id under "focus_menu"; any other node clears that key.
     */
    public void afterTreeNodeFocus(String nodeId) {
        if (nodeId.startsWith("menu_")) {
            PageCacheUtils.cacheValueToPageCache(this.getPageCache(), "focus_menu", nodeId);
        } else {
            PageCacheUtils.removeValueFromPageCache(this.getPageCache(), "focus_menu");
        }
    }

    /**
     * 权限控制
     *
     * @param permissionItemId
     * @return
     */
    private static boolean checkPagePermission(String permissionItemId) {
        // Checks the current user's function permission on the template-management form at org 0.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        int flag = PermissionServiceHelper.checkFunctionPermission(userId, 0L, "bos_manageprinttpl", permissionItemId);
        // Only a flag of 1 counts as granted.
        return (flag == 1);
    }

    /**
     * 判断当前节点是否为根节点
     *
     * @param currNodeId
     * @return
     */
    private boolean isTopNodeId(String currNodeId) {
        // Only the synthetic root created in initTree has this id.
        if ("rootNode".equals(currNodeId)) {
            return true;
        }
        return false;
    }

    /**
     * 超链接点击事件
     *
     * @param evt
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs evt) {
        // Throwing a business exception stops the hyperlink action when the user lacks the
        // permission item.
        boolean isHasPermisson = checkPagePermission("47150e89000000ac");
        if (!isHasPermisson) {
            throw new KDBizException(
                    ResManager.loadKDString("没有查询权限，请添加权限后再试。", "ManagePrintTplListPlugin_1", "bos-print-business"));
        }
    }

    /**
     * 进度刷新处理
     *
     * @param progressEvent
     */
    @Override
    public void onProgress(ProgressEvent progressEvent) {
        // Called on each progress bar poll. It reads the cached task id and mirrors the task's
        // progress into the event.
        String taskId = this.getTaskId();
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        progressEvent.setProgress(taskInfo.getProgress());
        ProgressBar bar = this.getView().getControl("progressbarap");
        // A failed task runs setProgressDone only if it reached 100. In every failed case the bar
        // is stopped and set to 100.
        if ("FAILED".equals(taskInfo.getStatus())) {
            // 如果为失败的
            if (100 == taskInfo.getProgress()) {
                this.setProgressDone(taskInfo);
            }
            progressEvent.setProgress(100);
            bar.stop();
        } else if ("COMPLETED".equals(taskInfo.getStatus())) {
            // 如果为成功的
            this.setProgressDone(taskInfo);
            // A completed task has already advanced the wizard and filled the grid before the bar
            // stops.
            progressEvent.setProgress(100);
            bar.stop();
        }
        // Any status other than COMPLETED is capped at 99, so a failed task shows 99 and only
        // success shows 100.
        if (!"COMPLETED".equals(taskInfo.getStatus()) && progressEvent.getProgress() == 100) {
            progressEvent.setProgress(99);
        }
    }

    /**
     * 进度结束处理
     *
     * @param taskInfo
     */
    private void setProgressDone(TaskInfo taskInfo) {
        // At this point the current tab is the update step, so next() finds nothing to do in
        // stepHandler and moves to the result step. It then re-enables navigation and fills the
        // grid.
        this.next();
        this.getView().setEnable(Boolean.valueOf(true),"btnnext");
        this.getView().setEnable(Boolean.valueOf(true),"btnprev");
        setResultValue(taskInfo);
    }

    /**
     * 设置任务运行内容
     *
     * @param taskInfo
     */
    private void setResultValue(TaskInfo taskInfo) {
        // A task data parse error is logged and leaves data null, so no result JSON is read.
        Map<String, Object> data = null;
        try {
            data = SerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
        } catch (Exception ex) {
            log.error(ex);
        }
        IPageCache iPageCache = getPageCache();
        // The job's results are read from the "meta-update-result" entry of the task data as a
        // JSON string.
        String jsonResult = Optional.ofNullable(data).map(m -> (String) m.get("meta-update-result")).orElse(null);
        List<MetaUpdateResult> metaUpdateResults = JSONObject.parseArray(jsonResult, MetaUpdateResult.class);
        EntryGrid entryGrid = this.getControl(UPDATE_DETAIL);
        // Rows are filled only when a result list was parsed.
        if (metaUpdateResults != null) {
            // 设置颜色样式
            List<CellStyle> cellStyles = new ArrayList<>(metaUpdateResults.size());
            // All rows are created up front, then filled by index i in the same order as the
            // results.
            this.getModel().batchCreateNewEntryRow(UPDATE_DETAIL, metaUpdateResults.size());
            int i = 0;
            for (MetaUpdateResult metaUpdateResult : metaUpdateResults) {
                //存入pagecache中改下报告信息
                try {
                    // Each report is cached under its new template id, where gotoReport later
                    // reads it. A serialization error is logged and that row still gets filled.
                    iPageCache.put(metaUpdateResult.getNewTplId(),JSONObject.toJSONString(metaUpdateResult.getMetaUpdatReport()));
                }catch (Exception ex) {
                    log.error(ex);
                }
                // 模板编码
                this.getModel().setValue("tplcode", metaUpdateResult.getTplCode(), i);
                // 模板ID
                this.getModel().setValue("tplId", metaUpdateResult.getTplId(), i);
                // 新模板id
                this.getModel().setValue("newtplid", metaUpdateResult.getNewTplId(), i);
                // 模板名称
                this.getModel().setValue("tplname", metaUpdateResult.getTplName(), i);
                // 兼容百分比
                this.getModel().setValue("decimalfield", metaUpdateResult.getCompatibility(), i);
                // 差异分析
                this.getModel().setValue("textfield", metaUpdateResult.getDifferenceAnalysis(), i);
                // 处理超链接
                this.getModel().setValue("cmd1", ResManager.loadKDString("处理", "NewPrintTplGuidePlugin_9", TYPE_KEY), i);
                // 查看报告超链接
                this.getModel().setValue("cmd", ResManager.loadKDString("查看报告", "NewPrintTplGuidePlugin_10", TYPE_KEY), i);
                // 设置颜色，根据兼容百分比
                cellStyles.add(setColor(i, metaUpdateResult.getCompatibility()));
                // The index must advance in step with the loop so values and styles land on the
                // matching row.
                i++;
            }
            // 设置颜色
            entryGrid.setCellStyle(cellStyles);
            // 默认选中所有行
            int[] rows = new int[metaUpdateResults.size()];
            // Builds the index array 0..n-1 so every result row starts selected.
            for (int j = 0; j < metaUpdateResults.size(); j++) {
                rows[j] = j;
            }
            // Removes rows that hold no data.
            this.getModel().clearNoDataRow();
            List<Integer> list = Arrays.stream(rows).boxed().collect(Collectors.toList());
            // Reports the selection change to the grid and then selects the rows. Done and
            // finishUpdate treat all rows as kept unless the user deselects them.
            entryGrid.selectRowsChanged(new ArrayList<>(), list);
            entryGrid.selectRows(rows, 0);
        }
    }

    /**
     * 设置颜色，根据兼容百分比
     *
     * @param i
     * @param compatibility
     * @return
     */
    private CellStyle setColor(int i, BigDecimal compatibility) {
        // Example: 1 gives the green band and also replaces the row's difference text with the
        // no-difference message; 0.8 gives orange; 0.5 or 0 gives red.
        if (compatibility.compareTo(ONE_HUNDRED_PERCENT) == 0) {
            // 绿色 #1BA854
            getModel().setValue("textfield", ResManager.loadKDString("无差异，可升级","NewPrintUpdateGuidePlugin_0", TYPE_KEY), i);
            return genStyle("textfield", i, "#1BA854");
        } else if (compatibility.compareTo(FIFTY_PERCENT) > 0) {
            // 橙色 #FF991C
            return genStyle("textfield", i, "#FF991C");
        } else {
            // 红色 #FB2323
            return genStyle("textfield", i, "#FB2323");
        }
    }

    /**
     * 样式
     *
     * @param key        字段标识
     * @param i          第几行
     * @param foreColor  前景色
     * @return
     */
    private CellStyle genStyle(String key, int i, String foreColor) {
        // Builds a foreground-colour style for one cell, given by field key and row index.
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(key);
        cellStyle.setRow(i);
        cellStyle.setForeColor(foreColor);
        return cellStyle;
    }

    /**
     * 构建后台任务
     *
     * @return
     */
    private JobFormInfo buildJobFormInfo() {
        // The job title uses the "entityname" custom parameter, or an empty string when it is
        // absent.
        String name = (String) this.getView().getFormShowParameter().getCustomParam("entityname");
        if (name == null) {
            name = "";
        }
        RequestContext requestContext = RequestContext.get();
        JobInfo jobInfo = new JobInfo();
        FormShowParameter fs = this.getView().getFormShowParameter();
        jobInfo.setName(String.format(
                ResManager.loadKDString("模板升级 - %s", "PrintDataProgressFormPlugin_2", BOS_FORM_BUSINESS), name));
        // A real-time job that runs as the current user, org and language, taken from the request
        // context.
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
        jobInfo.setRunByOrgId(RequestContext.get().getOrgId());
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId(fs.getServiceAppId());
        // The background task class is named by string and runs the actual template conversion.
        jobInfo.setTaskClassname("kd.bos.print.business.metedata.transformer.MetaUpdateTask");
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setParentPageId(fs.getParentPageId());
        jobFormInfo.setRootPageId(fs.getRootPageId());
        // 设置超时时间
        jobFormInfo.setTimeout(2000);
        // Every custom parameter of this form is copied into the job params; updateChoose then
        // adds "tplIds" to the same map.
        jobFormInfo.getParams().putAll(fs.getCustomParams());
        // The caller's close callback is reused when present; otherwise a default print close
        // callback is set.
        if (fs.getCloseCallBack() != null) {
            jobFormInfo.setCloseCallBack(fs.getCloseCallBack());
        } else {
            CloseCallBack closeCallBack = new CloseCallBack("kd.bos.form.plugin.print.PrintCloseCallBack", "");
            jobFormInfo.setCloseCallBack(closeCallBack);
        }
        jobFormInfo.setClickClassName("kd.bos.form.plugin.print.PrintTaskClick");
        return jobFormInfo;
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // A single row click on the template list re-evaluates whether next is enabled.
        setTabUseful();
    }

    @Override
    public void entryRowClick(RowClickEvent evt){
        // On the result tab, next is enabled only while at least one grid row is selected.
        EntryGrid entryGrid = this.getControl(UPDATE_DETAIL);
        //获取选中行的下标
        int[] selectedRows = entryGrid.getSelectRows();
        if(selectedRows.length == 0){
            this.getView().setEnable(Boolean.valueOf(false),"btnnext");
        }
        else{
            this.getView().setEnable(Boolean.valueOf(true),"btnnext");
        }
    }

    private void setTabUseful(){
        // Enables next when at least one template row is selected and disables it otherwise.
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if(validationUpdateChoose(selectedRows)){
            this.getView().setEnable(Boolean.valueOf(true),"btnnext");
        }
        else{
            this.getView().setEnable(Boolean.valueOf(false),"btnnext");
        }
    }

    /**
     * 打开表单设计器
     */
    private void gotoOldPrintDesigner(String id) {
        // The form's app is taken from its row in the app-unit relation table.
        QFilter qFormId = new QFilter("form", "=", id);
        DynamicObject pageRelInfo = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp,bizunit", new QFilter[]{qFormId});
        // Without a relation row, an error is shown and no designer opens.
        if(StringUtils.isBlank(pageRelInfo)) {
            this.getView().showErrorNotification(ResManager.loadKDString("页面创建失败，应用和应用单元之间没有关联。","ManagePrintTplListPlugin_32",PROJECT_NAME));
            return;
        }
        String appId = pageRelInfo.getString("bizapp");
        // The old page info supplies the number and model type passed to the form designer.
        DynamicObject pageInfo = OldPrintTemplateUtil.loadSingleFromCache(id);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_formdesigner");
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("number", pageInfo.get("number"));
        parameter.setCustomParam("bizappid", appId);
        parameter.setClientParam("modeltype", pageInfo.get("modeltype"));
        parameter.setClientParam("modelver", DomainModelType.getVersion());
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        this.getView().showForm(parameter);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Reads the clicked row's new template id first, since two of the three branches use it.
        String tplId = (String) this.getModel().getValue("newtplid", evt.getRowIndex());
        // The "cmd1" link opens the new template in the print designer, while the "tplcode" link
        // opens the old template in the form designer. Any other hyperlink field, such as "cmd",
        // opens the upgrade report.
        if("cmd1".equals(evt.getFieldName())){
            gotoPrintDesigner(tplId);
        }else if("tplcode".equals(evt.getFieldName())){
            String oldTplId = (String) this.getModel().getValue("tplId", evt.getRowIndex());
            gotoOldPrintDesigner(oldTplId);
        } else{
            gotoReport(tplId);
        }
    }


    /**
     * 打开打印模板设计器
     */
    private void gotoPrintDesigner(String id) {
        // Opens the print designer on the given template id as a print template, in a new window.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(IDE_PRINTDESIGNER);
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("tplType", TplType.PrintTpl.toString());
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        this.getView().showForm(parameter);
    }

    /**
     * 打开升级详情报告页面
     * @param id
     */
    private void gotoReport(String id){
        // The report JSON comes from the page cache entry written by setResultValue under this new
        // template id, and is null if none was stored.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(BOS_UPDATE_REPORT);
        IPageCache iPageCache = this.getPageCache();
        String reportJson = iPageCache.get(id);
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("reportJson",reportJson);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

}
