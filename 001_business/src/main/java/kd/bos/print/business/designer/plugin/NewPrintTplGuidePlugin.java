/*
 * Drives a dialog for starting a print template, either blank or copied from a published library
 * template. A second mode, chosen by a formId custom parameter, only picks a library template to
 * switch to. beforeBindData loads the library templates, stores them as JSON in the page cache,
 * and builds an anchor bar plus one tile panel per group at runtime; onGetControl supplies
 * click-aware controls for the generated tile and preview-icon keys. Clicks move a highlight style
 * between tiles, record the highlighted key in the page cache, put the chosen template id into the
 * tplid field and redraw the preview panel from the cached data. The OK button either creates the
 * template and returns its data to the parent, or asks for confirmation and returns only the
 * chosen id.
 */
package kd.bos.print.business.designer.plugin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.service.LibraryTplService;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

/**
 * 新建模版引导
 */
public class NewPrintTplGuidePlugin extends AbstractNewPrintTplPlugin {
    /**
     * Model field holding the chosen library template id; an empty value means the blank template
     * is chosen.
     */
    private static final String KEY_TPLID = "tplid";
    private static final String BIZ_ENTITY = "bizentity";

    private static final String CENTER = "center";

    /**
     * Built once when the class loads; the stored picture resource id is appended to it to form
     * each image or preview URL.
     */
    private static final String IMAGE_URL_PREFIX =
            UrlService.getDomainContextUrl() + "/api/print/download.do?rcId=";
    private static final String LIBRARY_ENTITY_NAME = "bos_printtpl_lbr";
    private static final String GROUP_ENTITY_NAME = "bos_printtpl_lbr_group";
    /**
     * Page-cache entry holding the key of the currently highlighted container, so the next click
     * can put that container back to the default style.
     */
    private static final String CACHE_SELECTED_KEY = "selectedKey";
    /**
     * Page-cache entry holding a JSON map from template id to TplData fields. queryTplData writes
     * it and getTplData reads it, so lookups find nothing until queryTplData has run.
     */
    private static final String CACHE_TPLDATA_KEY = "tpldata";
    /**
     * Generated control keys are this prefix plus a template id. onGetControl and click recognise
     * them by the prefix, and click strips it to recover the id.
     */
    private static final String IMAGEAP_PREFIX = "imageap_";
    private static final String VECTORAP_PREFIX = "vectorap_";

    /**
     * In ISV mode every template number must start with this prefix; propertyChanged adds it when
     * it is missing.
     */
    private static final String KD_TPLNUM_PREFIX = "kdprint_";
    /**
     * Holds encoded style strings once they are built, so each style type is encoded at most once
     * per plugin instance.
     */
    private CustomStyle customStyle = new CustomStyle();

    private static final Log log = LogFactory.getLog(NewPrintTplGuidePlugin.class);

    /**
     * Only the static controls get click listeners here: the blank tile and the preview image. The
     * generated tiles and icons receive this plugin as listener in onGetControl instead.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit bsdPrintTpl = (BasedataEdit) getView().getControl(BIZ_ENTITY);
        bsdPrintTpl.addBeforeF7SelectListener(this);
        addClickListeners(new String[] {"flexpanelap","selectedimg"});
    }

    /**
     * Sets the dialog up for one of two modes. With a formId parameter it is in switch mode: the
     * entity, number and name are prefilled and locked, the blank tile is hidden, and an sTplId is
     * preselected only if the cache holds it. Without formId, the blank tile starts out
     * highlighted.
     */
    public void afterCreateNewData(EventObject e) {
        // 如果传了formId 则是换模版功能，这时 不能选择业务实体，编码和模版名称默认带入
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String formId = (String) customParams.get("formId");
        String sTplId = (String) customParams.get("sTplId");
        String tplKey = (String) customParams.get("tplKey");
        Object tplName = customParams.get("tplName");
        // The business entity is set before the number so that tplKey replaces any number
        // propertyChanged derives from the entity.
        if (StringUtils.isNotBlank(formId)) {
            // 设置业务实体
            getModel().setValue(BIZ_ENTITY, formId);
            // 设置编码
            getModel().setValue("number", tplKey);
            // 设置名称
            getModel().setValue("name", tplName);
            // 隐藏空白的引导页
            getView().setVisible(Boolean.FALSE, new String[]{"blankap"});
            // 业务实体、编码、名称不可编辑
            getView().setEnable(Boolean.FALSE, BIZ_ENTITY, "number", "name");
            // 按钮修改为 仅确定
            IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
            proxy.setFieldProperty("btnok", "text", ResManager.loadKDString("确定","NewPrintTplGuidePlugin_0","bos-print-business",new Object[0]));
            // 如果传了stplId则默认选中改模板
            if(StringUtils.isNotBlank(sTplId)){
                //校验模板是否存在
                if(tplIdExist(sTplId)){
                    getModel().setValue(KEY_TPLID, sTplId);
                }
            }
        } else {
            // 新增默认选中空白的模板
            Container container = (Container) getView().getControl("flexpanelap");
            // The blank tile gets the selected style and its key is cached, so the first click on
            // another tile resets it to the default style.
            container.setCustomeStyles(customStyle.getCustomStyle(CustomStyle.IMGAP_SELECTED));
            // 缓存上一次选中
            getView().getPageCache().put(CACHE_SELECTED_KEY, "flexpanelap");
            // The new style reaches the client through updateControlMetadata, using the id and
            // styles that createClientConfig packs.
            getView().updateControlMetadata("flexpanelap", createClientConfig(container));
        }
    }

    /**
     * Highlights the tile of a preselected sTplId once data is bound, because the tiles only exist
     * after beforeBindData has built them.
     */
    @Override
    public void afterBindData(EventObject e){
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String sTplId = (String) customParams.get("sTplId");
        // 如果传了stplId则默认选中改模板
        if(StringUtils.isNotBlank(sTplId)){
            //校验模板是否存在
            if(tplIdExist(sTplId)){
                getModel().setValue(KEY_TPLID, sTplId);
                // 设置选中模板图片样式
                String cKey = IMAGEAP_PREFIX+sTplId.toLowerCase();
                Container container = (Container) getView().getControl(cKey);
                container.setCustomeStyles(customStyle.getCustomStyle(CustomStyle.IMGAP_SELECTED));
                // 缓存上一次选中
                getView().getPageCache().put(CACHE_SELECTED_KEY, cKey);
                getView().updateControlMetadata(cKey, createClientConfig(container));
                // 更新选中的模板
                createSelectNode(sTplId);
                getView().setVisible(Boolean.TRUE,  "selectedap");
                getView().setVisible(Boolean.FALSE,  "selectedblankap");
            }
        }
    }
    /**
     * Rebuilds the whole template gallery: the query fills the page cache, then the anchors and
     * tiles are made from the same group list. The preview panel stays hidden until a template is
     * chosen.
     */
    @Override
    public void beforeBindData(EventObject e) {
        // 分组数据
        List<TplGroupData> groupDataList = queryTplData();
        // 锚点控件
        createAncho(groupDataList);
        // 创建控件
        createTplNodes(groupDataList);
        // 默认隐藏选择的模板
        getView().setVisible(Boolean.FALSE,  "selectedap");
    }

    /**
     * Handles four kinds of click. OK creates or switches depending on formId. The preview image
     * and the tile icons open the template picture. A tile or the blank panel moves the highlight
     * and updates the selection.
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btnok".equals(key)) {
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            Object formId = customParams.get("formId");
            if (StringUtils.isNotBlank(formId)) {
                switchSysPrintTpl();
            } else {
                newPrintTpl();
            }
        } else if ("selectedimg".equals(key)) {
            // 预览模板
            String tplId = (String) getModel().getValue(KEY_TPLID);
            TplData tplData = getTplData(tplId);
            if (tplData != null) {
                String imageUrl = tplData.getImgUrl();
                getView().showPictureView(new String[]{IMAGE_URL_PREFIX + imageUrl}, 0);
            }
        } else if (control instanceof Vector && key.startsWith(VECTORAP_PREFIX)) {
            // The icon key is vectorap_ plus the id; the id is upper-cased before lookup, the same
            // way as for image tiles.
            String tplId = key.replace(VECTORAP_PREFIX, "");
            tplId=tplId.toUpperCase();
            TplData tplData = getTplData(tplId);
            if (tplData != null) {
                String imageUrl = tplData.getImgUrl();
                getView().showPictureView(new String[]{IMAGE_URL_PREFIX + imageUrl}, 0);
            }
        } else if (control instanceof Container &&
                (key.startsWith(IMAGEAP_PREFIX) || StringUtils.equals(key, "flexpanelap"))) {
            // 还原上一次选中的样式
            String lastSelectedKey = getPageCache().get(CACHE_SELECTED_KEY);
            if (StringUtils.isNotBlank(lastSelectedKey)) {
                Container selectedContainer = (Container) getView().getControl(lastSelectedKey);
                selectedContainer.setCustomeStyles(customStyle.getCustomStyle(CustomStyle.IMGAP_DEFAULT));
                getView().updateControlMetadata(lastSelectedKey, createClientConfig(selectedContainer));
            }
            Container container = (Container) control;
            container.setCustomeStyles(customStyle.getCustomStyle(CustomStyle.IMGAP_SELECTED));
            // The old tile is reset before the new key is stored. Clicking the same tile twice
            // therefore resets it and highlights it again, so it ends up selected.
            getView().getPageCache().put(CACHE_SELECTED_KEY, key);
            getView().updateControlMetadata(key, createClientConfig(container));
            if (key.startsWith(IMAGEAP_PREFIX)) {
                // 更新选中的模板
                String tplId = key.replace(IMAGEAP_PREFIX, "");
                tplId=tplId.toUpperCase();
                // The upper-cased id becomes the tplid value, which newPrintTpl or
                // switchSysPrintTpl read when OK is pressed.
                getModel().setValue(KEY_TPLID, tplId);
                createSelectNode(tplId);
                getView().setVisible(Boolean.TRUE,  "selectedap");
                getView().setVisible(Boolean.FALSE,  "selectedblankap");
            } else {
                // 空白不显示节点
                getModel().setValue(KEY_TPLID, "");
                getView().setVisible(Boolean.FALSE,  "selectedap");
                getView().setVisible(Boolean.TRUE,  "selectedblankap");
            }
        }
    }
    /**
     * Builds the minimal client patch for a container: its lower-cased key as id, its custom
     * styles when present, and gr set to 1. showSelectedNode overrides gr to 0 for its own
     * controls.
     */
    private Map<String, Object> createClientConfig(Container container) {
        Map<String, Object> ctl = new HashMap<>();
        if (container.getKey() != null) {
            ctl.put("id", container.getKey().toLowerCase());
        }
        if (container.getCustomeStyles() != null) {
            ctl.put("cstyles", container.getCustomeStyles());
        }
        ctl.put("gr", 1);
        return ctl;
    }

    /**
     * For each group, the metadata panel is sent to the client through tplcardap. A runtime
     * Container with the same key is then filled with the panel's built runtime children and
     * indexed, so the view can find the generated tiles by key and route their clicks.
     */
    private void createTplNodes(List<TplGroupData> groupDataList) {
        Container container = (Container) getView().getControl("tplcardap");
        for (TplGroupData data : groupDataList) {
            // 根据 flexpanelap 创建空白的容器
            FlexPanelAp flexPanelAp = createFlexPanel(data);
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(flexPanelAp.createControl());
            // 添加到父容器
            container.addControls(list);
            // 手动添加运行时控件以便可以设置点击事件
            Container flexContainer = new Container();
            flexContainer.setKey(flexPanelAp.getKey());
            flexContainer.setView(getView());
            List<Control> controls = ((Container) flexPanelAp.buildRuntimeControl()).getItems();
            for (Control control : controls) {
                control.setView(getView());
                flexContainer.getItems().add(control);
            }
            container.getItems().add(flexContainer);
        }
        // 设置父容器
        getView().createControlIndex(container.getItems());
    }
    /**
     * True exactly when the page-cache JSON holds an entry for this id; false also when the cache
     * has not been written yet.
     */
    private boolean tplIdExist(String tplId){
        TplData tplData = getTplData(tplId);
        if(tplData == null){
            return false;
        }
        return true;
    }
    /**
     * Picks the preview box size from the paper direction: 120x169 px by default, or 156x111 px
     * for direction "A". This is the same rule getTplPanelAp uses for the tiles. An unknown id
     * leaves the preview as it was.
     */
    private void createSelectNode(String tplId) {
        TplData tplData = getTplData(tplId);
        if(tplData == null){
            return;
        }
        String direction = tplData.getDirection();
        String tplName = tplData.getTplName();
        String imgUrl = tplData.getImgUrl();
        int picWidth = tplData.getPicWidth();
        int picHeight = tplData.getPicHeight();
        // 元素
        int boxWidth = 120;
        int boxHeight = 169;
        // A4横向
        if ("A".equals(direction)) {
            boxWidth = 156;
            boxHeight = 111;
        }
        showSelectedNode(tplName, picWidth, picHeight, boxWidth, boxHeight,
                IMAGE_URL_PREFIX + imgUrl);
    }

    /**
     * Patches only the direct children of selectedap. The image box is sized two pixels larger
     * than the box in each dimension, so a 120x169 box gives 122x171 px. The box's first child, if
     * keyed selectedimg, gets the scaled picture size and URL. The label gets the template name.
     */
    private void showSelectedNode(String tplName, int picWidth, int picHeight, int boxWidth,
                                  int boxHeight, String imageUrl) {
        // 图片的高宽 【根据盒子宽高固定】
        Object[] imageSize = calcImageSize(picWidth, picHeight, boxWidth, boxHeight);
       // 更新 选中的布局
        Container container = (Container) getView().getControl("selectedap");
        List<Control> items = container.getItems();
        for (Control control : items) {
            String key = control.getKey();
            if ("selectedimgbox".equals(key)) {
                Container imgBox = (Container) control;
                Map<String, Object> clientConfig = createClientConfig(imgBox);
                clientConfig.put("w", new LocaleString(boxWidth + 2 + "px"));
                clientConfig.put("h", new LocaleString(boxHeight + 2 + "px"));
                clientConfig.put("sk", 1);
                clientConfig.put("gr", 0);
                getView().updateControlMetadata(key, clientConfig);

                // 内部图片容器
                Control imgControl = imgBox.getItems().get(0);
                if ("selectedimg".equals(imgControl.getKey())) {
                    clientConfig = imgControl.createClientConfig();
                    clientConfig.put("w", new LocaleString(imageSize[0] + "px"));
                    clientConfig.put("h", new LocaleString(imageSize[1] + "px"));
                    clientConfig.put("imageKey", imageUrl);
                    clientConfig.put("sk", 1);
                    clientConfig.put("gr", 0);
                    getView().updateControlMetadata(imgControl.getKey(), clientConfig);
                }

            } else if ("selectedlabel".equals(key)) {
                // 更新文本标签控件标题
                Map<String, Object> clientConfig = control.createClientConfig();
                clientConfig.put("caption", new LocaleString(tplName));
                getView().updateControlMetadata(key, clientConfig);
            }
        }
    }

    /**
     * Parses the whole cached JSON on every call and returns a fresh TplData. It returns null when
     * the cache is absent or the id is not one of its keys; the keys are the template ids exactly
     * as queryTplData read them.
     */
    private TplData getTplData(String tplId){
        String cachedata = getPageCache().get(CACHE_TPLDATA_KEY);
        if(cachedata == null){
            return null;
        }
        Map<String,Map> cacheDataObj = (Map<String,Map>) SerializationUtils.fromJsonString(cachedata,Map.class);
        Map obj = cacheDataObj.get(tplId);
        if(obj == null){
            return null;
        }
        return new TplData(obj);
    }

    /**
     * The view calls this for keys that have no static control. Generated tile and icon keys get a
     * new Container or Vector with this plugin as click listener, which is how their clicks reach
     * click(). Other keys are left for the default lookup.
     */
    public void onGetControl(OnGetControlArgs e) {
        String key = e.getKey();
        if (key.startsWith(IMAGEAP_PREFIX)) {
            Container container = new Container();
            container.setKey(key);
            container.setView(getView());
            container.addClickListener(this);
            e.setControl(container);
        }else if(key.startsWith(VECTORAP_PREFIX)) {
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(getView());
            vector.addClickListener(this);
            e.setControl(vector);
        }
    }

    /**
     * Passes this dialog's currentNodeId parameter to the business entity picker as
     * treeRootNodeId, but only when the picker opens as a list.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        FormShowParameter showParameter = event.getFormShowParameter();
        Map<String, Object> configInfo = getView().getFormShowParameter().getCustomParams();
        String currentNodeId = (String) configInfo.get("currentNodeId");
        if(showParameter instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) showParameter;
            listShowParameter.setCustomParam("treeRootNodeId",currentNodeId);
        }
    }

    /**
     * Changing the entity derives a number: an entity number "sal_order" becomes
     * "sal_order_prtpl", and in ISV mode "kdprint_sal_order_prtpl". Editing the number in ISV mode
     * adds the prefix when it is missing.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        if (BIZ_ENTITY.equals(property)) {
            DynamicObject bizentity = (DynamicObject) getModel().getValue(BIZ_ENTITY);
            // Clearing the entity leaves the current number untouched.
            if (bizentity == null){
                return;
            }
            //  设置默认编码
            String number = (String) bizentity.get("number");
            if (!ObjectUtils.isEmpty(bizentity)) {
                number = genTplNumber(number);
            }
            if (NumberCheckUtils.isKingdeeISV() && !number.startsWith(KD_TPLNUM_PREFIX)) {
                // 如果是金蝶ISV模式，需要编码格式为：kdprint+单据数字标识
                number = KD_TPLNUM_PREFIX + number;
            }
            getModel().setValue("number", number);
        } else if ("number".equals(property)) {
            Object value = getModel().getValue("number");
            if (StringUtils.isNotBlank(value)) {
                String tplNum = String.valueOf(value);
                if (NumberCheckUtils.isKingdeeISV() && !tplNum.startsWith(KD_TPLNUM_PREFIX)) {
                    // 如果是金蝶ISV模式，需要编码格式为：kdprint+客户数字标识
                    tplNum = KD_TPLNUM_PREFIX + tplNum;
                    // If this setValue fires the handler again, the value now starts with the
                    // prefix, so this branch does not run a second time.
                    getModel().setValue("number", tplNum);
                }
            }
        }

    }

    /**
     * Checks in order that an entity is chosen, then the ISV number rule, then the general number
     * rule; each failure shows a tip and keeps the dialog open. If a library template is selected,
     * its design JSON is passed as the starting data. The result is returned to the parent only on
     * success.
     */
    private void newPrintTpl() {
        ILocaleString name = (ILocaleString) getModel().getValue("name");
        String number = (String) getModel().getValue("number");
        String stplId = (String) getModel().getValue(KEY_TPLID);
        Map result;
        try {
            DynamicObject mainEntity = (DynamicObject) getModel().getValue(BIZ_ENTITY);
            if(mainEntity == null) {
                getView().showTipNotification(ResManager.loadKDString("“业务实体”不能为空。",
                    "NewPrintTplGuidePlugin_1", "bos-print-business",
                    new Object[0]));
                return;
            }
            Tuple<Boolean, String> checkResult = NumberCheckUtils.validateIsv(number);
            if (!checkResult.item1) {
                getView().showTipNotification(checkResult.item2);
                return;
            }

            checkResult = NumberCheckUtils.validate(number);
            if (!checkResult.item1) {
                getView().showTipNotification(checkResult.item2);
                return;
            }
            String entityId = (String) mainEntity.get("dentityid");
            String formId = (String) mainEntity.get("number");
            Map<String, Object> data = null;
            // Only a non-blank selection loads library design data; a blank selection leaves data
            // null for an empty template.
            if(StringUtils.isNotBlank(stplId)) {
                LibraryTplService tplService = new LibraryTplService();
                // 系统打印模版设计信息
                LibraryDesignMetadata designMeta = tplService.getDesignMeta(stplId);
                // 系统打印模版json
                String dataTag = designMeta.getData();
                data = (Map<String, Object>) SerializationUtils.fromJsonString(dataTag, Map.class);
            }
            result = this.createPrintTemplate(number, name, entityId, formId, data,
                null);
            result.put("printV", "B");
        } catch (Exception e) {
            getView().showTipNotification(e.getMessage());
            log.error(e);
            return;
        }
        // 记录操作日志
        String preDescription = String.format("编码%s，", number);
        // The log entry is written against the parent view and names the template number.
        PrintOpLogUtils.addLog(getView().getParentView(), preDescription, PrintOpLogMsgEnum.TPL_ADD);
        getView().returnDataToParent(result);
        getView().close();
    }

    /**
     * Switch mode needs a chosen template. The id is carried as the confirm box's custom value, so
     * the callback acts on the id selected when OK was pressed.
     */
    private void switchSysPrintTpl() {
        String stplId = (String) getModel().getValue(KEY_TPLID);
        if (StringUtils.isBlank(stplId)) {
            String msg = ResManager.loadKDString("请选择模板", "NewPrintTplGuidePlugin_2",
                "bos-print-business", new Object[0]);
            getView().showMessage(msg);
            return;
        }

        // 显示切换确认窗口
        ConfirmCallBackListener confirmCallBackListener =
            new ConfirmCallBackListener("switchTpl", this);
        String title = ResManager.loadKDString("温馨提示", "NewPrintTplGuidePlugin_3",
            "bos-print-business", new Object[0]);
        String detail = ResManager.loadKDString("切换模板将会清空当前模板数据，确认切换模板？", "NewPrintTplGuidePlugin_4",
            "bos-print-business", new Object[0]);
        getView().showConfirm(title, detail, MessageBoxOptions.YesNo, null,
            confirmCallBackListener, null, stplId);
    }

    /**
     * 确认回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Acts only on the switchTpl callback and only on Yes; any other answer leaves the dialog
        // open. It returns just the chosen id under stplId, and createPrintTemplate is not called
        // here.
        String callbackId = evt.getCallBackId();
        if ("switchTpl".equals(callbackId)) {
            if (evt.getResult().getValue() != MessageBoxResult.Yes.getValue()) {
                return;
            }
            String gtplId = (String) evt.getCustomVaule();
            Map res = new HashMap();
            res.put("stplId", gtplId);
            getView().returnDataToParent(res);
            getView().close();
        }
    }

    /**
     * Adds one anchor per group, targeting the group id. createFlexPanel uses that same id as the
     * group panel's key, so each anchor jumps to its group. In new-template mode a blank anchor is
     * put first, pointing to blankap; switch mode hides blankap and adds no blank anchor.
     */
    private void createAncho(List<TplGroupData> groupDataList) {
        // 锚点控件
        AnchorControl anchorCtl = (AnchorControl) getView().getControl("classify_ancho");
        anchorCtl.setHighlight(true);
        List<AnchorItems> anchorItemList = new ArrayList<>(10);
        for (TplGroupData data : groupDataList) {
            AnchorItems item = new AnchorItems();
            item.setCaption(data.getGroupName());
            item.setTarget(data.getGroupId() + "");
            anchorItemList.add(item);
        }
        // 添加空白锚点
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String formId = (String) customParams.get("formId");
        if (StringUtils.isBlank(formId)) {
            AnchorItems blankItem = new AnchorItems();
            blankItem.setCaption(
                    ResManager.loadKDString("空白", "NewPrintTplGuidePlugin_5", "bos-print-business", new Object[0]));
            blankItem.setTarget("blankap");
            anchorItemList.add(0, blankItem);
        }
        anchorCtl.addItems(anchorItemList);
    }
    /**
     * Builds one group panel keyed by the group id. It is a wrapping row that holds a 48px header
     * with the group name, followed by one tile per template in the group's list order. Keys of
     * parts that are never looked up come from getRandomKey.
     */
    private FlexPanelAp createFlexPanel(TplGroupData data) {
        long groupId = data.getGroupId();
        String groupName = data.getGroupName();
        FlexPanelAp groupFlexAp = new FlexPanelAp();
        groupFlexAp.setLazyLoad(false);
        groupFlexAp.setKey(groupId + "");
        groupFlexAp.setDirection("row");
        groupFlexAp.setWrap(true);
        groupFlexAp.setAlignItems("flex-end");
        groupFlexAp.setJustifyContent("flex-start");
        groupFlexAp.setAlignContent("default");
        groupFlexAp.setShrink(0);
        groupFlexAp.setWidth(new LocaleString("100%"));
        groupFlexAp.setOverflow("hidden");
        Style style = new Style();
        Margin margin = new Margin();
        style.setMargin(margin);
        groupFlexAp.setStyle(style);

        // 分组名称所在的flexPanel
        FlexPanelAp groupNamePanelAp = new FlexPanelAp();
        groupNamePanelAp.setKey(this.getRandomKey());
        groupNamePanelAp.setWidth(new LocaleString("100%"));
        groupNamePanelAp.setHeight(new LocaleString("48px"));
        groupNamePanelAp.setLazyLoad(false);

        // 分组名称所在的label
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(getRandomKey());
        labelAp.setName(new LocaleString(groupName));
        labelAp.setFontSize(14);
        labelAp.setHeight(new LocaleString("20px"));
        style = new Style();
        margin = new Margin();
        margin.setTop("20px");
        margin.setLeft("20px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        // 分组名称所在的flexPanel 添加 label
        groupNamePanelAp.getItems().add(labelAp);
        // 主flexPanel 添加 groupNamePanelAp
        groupFlexAp.getItems().add(groupNamePanelAp);
        // 获取数据
        List<TplData> items = data.getItems();
        for (int i = 0; i < items.size(); i++) {
            TplData obj = items.get(i);
            FlexPanelAp containerAp = this.getTplPanelAp(obj);
            // 添加
            groupFlexAp.getItems().add(containerAp);
        }
        return groupFlexAp;
    }
    /**
     * Builds a template tile: a column with the clickable image box, keyed by imageap_ plus the
     * id, above an 8px-spaced name label. The box is sized 120x169 px, or 156x111 px for direction
     * "A". The picture inside is scaled with calcImageSize, and the box holds the vectorap_
     * preview icon.
     */
    private FlexPanelAp getTplPanelAp(TplData tplData) {

        String direction = tplData.getDirection();
        String tplId = tplData.getTplId();
        FlexPanelAp containerAp = new FlexPanelAp();
        containerAp.setKey(this.getRandomKey());
        containerAp.setOperationKey("tplBox");
        containerAp.setDirection("column");
        containerAp.setWrap(false);
        containerAp.setGrow(0);
        containerAp.setJustifyContent(CENTER);
        containerAp.setAlignItems(CENTER);
        containerAp.setShrink(1);
        containerAp.setOverflow("hidden");
        containerAp.setLazyLoad(false);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("20px");
        style.setMargin(margin);
        containerAp.setStyle(style);

        String imgUrl = tplData.getImgUrl();
        int picWidth = tplData.getPicWidth();
        int picHeight = tplData.getPicHeight();
        // 图片容器
        FlexPanelAp imageContainerAp = new FlexPanelAp();
        imageContainerAp.setLazyLoad(false);
        imageContainerAp.setKey(IMAGEAP_PREFIX + tplId);
        imageContainerAp.setBackColor("#FFFFFF");
        imageContainerAp.setOverflow("hidden");
        imageContainerAp.setShadow(true);
        imageContainerAp.setClickable(true);
        imageContainerAp.setJustifyContent(CENTER);
        // Tiles start in the default style; click and afterBindData switch a single tile to the
        // selected style at a time.
        imageContainerAp.setCustomeStyles(customStyle.getCustomStyle(CustomStyle.IMGAP_DEFAULT));
        // 宽度和高度
        int boxWidth = 120;
        int boxHeight = 169;
        // A4横向
        if ("A".equals(direction)) {
            boxWidth = 156;
            boxHeight = 111;
        }
        imageContainerAp.setWidth(new LocaleString(boxWidth + "px"));
        imageContainerAp.setHeight(new LocaleString(boxHeight + "px"));
        // 图片
        ImageAp imageAp = new ImageAp();
        imageAp.setKey(this.getRandomKey());
        imageAp.setImageKey(IMAGE_URL_PREFIX + imgUrl);
        // 根据实际的宽高计算缩放
        Object[] imageSize = calcImageSize(picWidth, picHeight, boxWidth, boxHeight);
        imageAp.setWidth(new LocaleString(imageSize[0] + "px"));
        imageAp.setHeight(new LocaleString(imageSize[1] + "px"));
        imageContainerAp.getItems().add(imageAp);
        // 预览图标，点击时弹出图片预览
        VectorAp vectorAp = new VectorAp();
        vectorAp.setKey(VECTORAP_PREFIX + tplId);
        vectorAp.setClickable(true);
        vectorAp.setfontClass("kdfont kdfont-yulan");
        imageContainerAp.getItems().add(vectorAp);

        // label容器
        FlexPanelAp labelContainerAp = new FlexPanelAp();
        labelContainerAp.setLazyLoad(false);
        labelContainerAp.setKey(getRandomKey());
        labelContainerAp.setHeight(new LocaleString("20px"));
        labelContainerAp.setOverflow("hidden");
        style = new Style();
        margin = new Margin();
        margin.setTop("8px");
        style.setMargin(margin);
        labelContainerAp.setStyle(style);
        // 标签
        LabelAp tplLabelAp = new LabelAp();
        tplLabelAp.setKey(getRandomKey());
        tplLabelAp.setName(new LocaleString(tplData.getTplName()));
        labelContainerAp.getItems().add(tplLabelAp);

        // 图片容器添加到container
        containerAp.getItems().add(imageContainerAp);
        // labelContainerAp container添加到
        containerAp.getItems().add(labelContainerAp);
        return containerAp;
    }
    /**
     * Each call gives a new UUID, so controls keyed this way cannot be found again by a fixed key.
     */
    private String getRandomKey() {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * 计算图片的宽高
     */
    private Object[] calcImageSize(int imageWidth, int imageHeight, int boxWidth, int boxHeight) {
        // Fits the picture inside the box while keeping its aspect ratio. Sides that are not
        // scaled return as Integer and scaled ones as Float, so callers print e.g. "100px" or
        // "120.0px".
        float b1 = (float) imageWidth / (float) boxWidth;
        float b2 = (float) imageHeight / (float) boxHeight;
        // 图片大小小于盒子直接返回原尺寸
        if (b1 <= 1 && b2 <= 1) {
            return new Object[] {imageWidth, imageHeight};
        }
        if (b1 <= 1 && b2 > 1) {
            // Only the height overflows: 100x338 in 120x169 gives b2=2, so the result is 50.0x169.
            return new Object[] {imageWidth / b2, boxHeight};
        }
        if (b1 > 1 && b2 < 1) {
            return new Object[] {boxWidth, imageHeight / b1};
        }
        // 宽高均超出时按较大的比例缩放
        float b = b1 > b2 ? b1 : b2;
        return new Object[] {imageWidth / b, imageHeight / b};
    }


    /**
     * Loads the published (status C), enabled library templates and attaches the picture data for
     * the current language. It groups the templates, skipping any without a group, and sorts the
     * groups by the group's createtime. It then writes the id-to-template map into the page cache
     * for getTplData.
     */
    private List<TplGroupData> queryTplData() {
        Map<String, TplData> cacheMap = new HashMap<>(16);
        List<QFilter> filters = new ArrayList<>();
        // 状态为已发布的
        filters.add(new QFilter("status", "=", "C"));
        // 启用的
        filters.add(new QFilter("enable", "=", "1"));
        // 基础
        Map<Object, DynamicObject> collection =
            BusinessDataServiceHelper.loadFromCache(LIBRARY_ENTITY_NAME,
                "id,number,name,picture,picwidth,picHeight,group,paperdirection",
                filters.toArray(new QFilter[0]), "paperdirection desc ");
        if (collection.size() <= 0) {
            // The early return happens before the cache write, so with no templates the tpldata
            // entry is never set and every getTplData call returns null.
            return new ArrayList<>(0);
        }
        // 多语言数据
        List<Object> pkIds =
                collection.values().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Reads the picture id and size from the language table for the current request language,
        // limited to the loaded template ids.
        sqlBuilder
                .append(String.format("select fid,fpicture,fpic_width,fpic_height from %s where ", "t_svc_printtpl_l"))
                .append("flocaleid = ?", new Object[] {RequestContext.get().getLang().toString()}).append(" and ")
                .appendIn("fid", pkIds);
        Map<String, TplData> tplLocaleMap = new HashMap<>(pkIds.size());
        DB.query(DBRoute.basedata, sqlBuilder, rs -> {
            while (rs.next()) {
                String fId = rs.getString(1);
                TplData localeTplData = new TplData();
                localeTplData.setImgUrl(rs.getString(2));
                localeTplData.setPicWidth(rs.getInt(3));
                localeTplData.setPicHeight(rs.getInt(4));
                // Rows are keyed by fid as a string and matched later against the template's id
                // string; templates with no row keep a null image and 0x0 size.
                tplLocaleMap.put(fId, localeTplData);
            }
            return true;
        });

        Map<Long, List<TplData>> groupMap = new HashMap<>();
        Map<Long, Date> orderMap = new HashMap<>();
        for (Map.Entry<Object, DynamicObject> entry : collection.entrySet()) {
            DynamicObject obj = entry.getValue();
            // 分组id
            DynamicObject group = obj.getDynamicObject("group");
            if(group == null) {
                continue;
            }
            long groupId = group.getLong("id");
            String groupName = group.getString("name");
            String groupKey = group.getString("number");
            String tplId = obj.getString("id");
            String tplName = obj.getString("name");
            String direction = obj.getString("paperdirection");
            TplData tplData = new TplData();
            tplData.setGroupId(groupId);
            tplData.setGroupKey(groupKey);
            tplData.setGroupName(groupName);
            tplData.setTplId(tplId);
            tplData.setTplName(tplName);
            tplData.setDirection(direction);
            // 获取模版图片
            TplData localeData;
            if ((localeData = tplLocaleMap.get(tplId)) != null) {
                tplData.setImgUrl(localeData.getImgUrl());
                tplData.setPicWidth(localeData.getPicWidth());
                tplData.setPicHeight(localeData.getPicHeight());
            }

            // The first template seen for a group creates its list and records the group's
            // createtime, which later orders the groups.
            if (!groupMap.containsKey(groupId)) {
                List list = new ArrayList<>();
                list.add(tplData);
                groupMap.put(groupId, list);
                orderMap.put(groupId, group.getDate("createtime"));
            } else {
                List<TplData> list = groupMap.get(groupId);
                list.add(tplData);
                groupMap.put(groupId, list);
            }
            // 模版信息缓存
            cacheMap.put(obj.getString("id"), tplData);
        }
        // 封装
        List<TplGroupData> tplGroupList = new ArrayList<>(10);
        for (Map.Entry<Long, List<TplData>> entry : groupMap.entrySet()) {
            long groupId = entry.getKey();
            List<TplData> tplDataList = entry.getValue();
            // Group key and name come from the first template in the list; every template in the
            // list read them from the same group object.
            TplData tplData = tplDataList.get(0);
            TplGroupData groupData = new TplGroupData(groupId, tplData.getGroupKey(), tplData.getGroupName(),
                    tplDataList);
            groupData.setCreateTime(orderMap.get(groupId));
            tplGroupList.add(groupData);
        }
        // 排序
        tplGroupList = tplGroupList.stream().sorted(Comparator.comparing(TplGroupData::getCreateTime))
                .collect(Collectors.toList());
        // The cache is written as JSON with template ids as keys, which TplData(Map) reads back in
        // getTplData.
        getPageCache().put(CACHE_TPLDATA_KEY, SerializationUtils.toJsonString(cacheMap));
        return tplGroupList;
    }

    /**
     * Derives the default template number from the entity number, e.g. "sal_order" becomes
     * "sal_order_prtpl".
     */
    @Override
    String genTplNumber(String number){
        return number + "_prtpl";
    }

    /**
     * Builds a tile style as a JSON object {"content": css}, Base64-encoded using the platform
     * default charset, and keeps it per type after the first request. Style text is defined only
     * for the selected and default types; the default one adds :hover rules.
     */
    private static class CustomStyle {
        private Map<String, String> customStyle = new HashMap<>();

        public static final String IMGAP_SELECTED = "imgapSelected";

        public static final String IMGAP_DEFAULT = "imgapDefault";


        public String getCustomStyle(String type) {
            String style = customStyle.get(type);
            if (style != null) {
                return style;
            }
            if (StringUtils.equals(IMGAP_SELECTED, type)) {
                style = "${border: 1px solid 'themeColor';border-radius:4px}$ "
                    + ".FontIcon_font-icon_1ogd,.US6Vr-ci{position: absolute;right:4px;bottom:4px;display: inherit;z-index:100;}";
            } else if (StringUtils.equals(IMGAP_DEFAULT, type)) {
                style = "${border: 1px solid #E5E5E5;border-radius:4px}$ "
                    + ".FontIcon_font-icon_1ogd,.US6Vr-ci{display:none}$"
                    + ":hover {border: 1px solid 'themeColor';}$"
                    + ":hover .FontIcon_font-icon_1ogd,.US6Vr-ci{position: absolute;right:4px;bottom:4px;display: inherit;z-index:100;}";
            }
            JSONObject json = new JSONObject();
            json.put("content", style);
            style =
                Base64.getEncoder().encodeToString(json.toJSONString().getBytes(Charset.defaultCharset()));
            customStyle.put(type, style);
            return style;
        }

    }

    /**
     * Per-template data kept in the page cache between requests. The Map constructor reads keys
     * named like its fields and casts them to Integer and Long as stored.
     */
    private static class TplData{
        private String tplId;
        private String tplName;
        private String direction;
        private String imgUrl;
        private int picWidth;
        private int picHeight;
        private long groupId;
        private String groupKey;
        private String groupName;
        public TplData(){}

        public TplData(Map obj){
            this.tplId = (String)obj.get("tplId");
            this.tplName = (String)obj.get("tplName");
            this.direction = (String)obj.get("direction");
            this.imgUrl = (String)obj.get("imgUrl");
            this.picWidth = (Integer) obj.get("picWidth");
            this.picHeight = (Integer) obj.get("picHeight");
            this.groupId = (Long) obj.get("groupId");
            this.groupKey = (String) obj.get("groupKey");
            this.groupName = (String) obj.get("groupName");
        }

        public String getTplId() {
            return tplId;
        }

        public void setTplId(String tplId) {
            this.tplId = tplId;
        }

        public String getTplName() {
            return tplName;
        }

        public void setTplName(String tplName) {
            this.tplName = tplName;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public int getPicWidth() {
            return picWidth;
        }

        public void setPicWidth(int picWidth) {
            this.picWidth = picWidth;
        }

        public int getPicHeight() {
            return picHeight;
        }

        public void setPicHeight(int picHeight) {
            this.picHeight = picHeight;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public void setGroupKey(String groupKey) {
            this.groupKey = groupKey;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
    }

    /**
     * One group's templates together with the group's createtime, which queryTplData uses to sort
     * the groups.
     */
    private static class TplGroupData {
        private long groupId;
        private String groupKey;
        private String groupName;
        private Date createTime;
        private List<TplData> items;

        public TplGroupData(long groupId, String groupKey, String groupName, List<TplData> items) {
            this.groupId = groupId;
            this.groupKey = groupKey;
            this.groupName = groupName;
            this.items = items;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public List<TplData> getItems() {
            return items;
        }

        public void setItems(List<TplData> items) {
            this.items = items;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public void setGroupKey(String groupKey) {
            this.groupKey = groupKey;
        }

        public Date getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Date createTime) {
            this.createTime = createTime;
        }
    }


}
