/*
 * Drives the print template designer page: on bind it checks permission, loads one template
 * through one of two template services and opens it in the client designer control together with
 * its data sources and functions. State shared between events lives in the page cache as JSON: a
 * BaseInfo with template identity and data source, plugin and workflow settings, the locale-value
 * map, the current editing language and the full data source list. Button clicks and designer
 * custom events open modal dialogs, and closedCallBack applies their results by updating the
 * cached BaseInfo and pushing "updateDs", "updateMeta" or other control methods to the designer.
 * Save and preview merge the cached settings into the designer content before handing it to the
 * service. loadDesignerMetadata must run first, because every later handler reads the caches it
 * writes, and each read rebuilds BaseInfo from JSON, so edits persist only after cacheBaseInfo
 * writes it back.
 */
package kd.bos.print.business.designer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.PrintDesigner;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mservice.svc.picture.IImage;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.datasource.PrintDataSourceUtil;
import kd.bos.print.business.designer.datasource.PrtDataSourceUtil;
import kd.bos.print.business.designer.function.InitFunctionUtil;
import kd.bos.print.business.designer.plugin.NumberCheckUtils;
import kd.bos.print.business.designer.plugin.SortFieldSettingPlugin;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.LibraryTplService;
import kd.bos.print.business.metedata.service.PrintTplObj;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.service.UserGideService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.svc.util.print.PrintPermissionUtil;

/**
 * The only instance fields are the two template services; everything that must survive between
 * events is kept in the page cache instead.
 */
public class PrintDesignerPlugin extends AbstractFormPlugin {

    /**
     * Key of the client designer control; also the target of every invokeControlMethod call and
     * the key under which changePLang finds the posted designer content.
     */
    private static final String PRINT_DESIGNER   = "printdesigner";
    private static final String BTN_SAVE         = "save";
    private static final String BTN_UPDATE         = "update";
    private static final String BTN_PREVIEW      = "preview";
    private static final String BTN_TPL          = "template";
    private static final String BTN_HELPER       = "helper";
    private static final String BTN_PLUGIN       = "plugin";
    /**
     * The workflow button is shown only when the loaded data sources contain workflow, and it is
     * hidden again for library templates.
     */
    private static final String BTN_WF           = "wfsetting";
    
    
    //页面缓存多语言
    private static final String CACHE_LANG_MAP = "localeValueMap";
    //页面缓存基本数据 entity form等非多语信息
    private static final String CACHE_BASE_INFO = "baseInfo";
    //页面缓存全量数据源
    private static final String CACHE_DATA_SOURCE = "dataSourceCache";
    //页面缓存当前语言
    private static final String CACHE_CURRENT_LANG = "curLang";
    
    private static final String PROJECT_NAME  = "bos-print-business";

    /**
     * Form ids of the modal dialogs opened from customEvent for sort, filter and file-name
     * settings.
     */
    private static final String FORM_ID_SORT_SETTINGS = "ide_sortfieldsetting";
    private static final String FORM_ID_Filter_SETTINGS = "bos_printfilterediter";
    private static final String BOS_PRINTFILENAME_SETTING = "bos_printfilename_setting";

    private static final Log log = LogFactory.getLog(PrintDesignerPlugin.class);

    /**
     * Used by getDesignService for ordinary templates, and by switchSTpl directly to read the
     * template being edited.
     */
    private AbstractTplService tplService = new PrintTplService();

    /**
     * Used for library templates, and by switchSTpl directly to read the chosen library template
     * whatever the page type.
     */
    private AbstractTplService libraryTplService = new LibraryTplService();

    /**
     * Exposes the designer control key so close callbacks can address the control.
     */
    public static String getPrintDesignerAction() {
        return PRINT_DESIGNER;
    }
    
    /**
     * Chooses the service from the "tplType" custom parameter on each call; only the exact value
     * "PrintTplMetadata" selects the library service, and any other value, including a missing
     * one, selects the print template service, so the choice is fixed for the page's lifetime.
     */
    private AbstractTplService getDesignService(){
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String tplType = (String)showParameter.getCustomParam("tplType");
        if("PrintTplMetadata".equals(tplType)){
            return this.libraryTplService;
        }
        return this.tplService;
    }

    /**
     * 注册界面监听
     */
    @Override
    public void registerListener(EventObject e) {
        // All seven keys are dispatched by key in click.
        addClickListeners(new String[] { BTN_SAVE , BTN_PREVIEW , BTN_TPL , BTN_HELPER , BTN_PLUGIN , BTN_WF , BTN_UPDATE });
    }

    /**
     * 页面加载数据事件
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        // A missing permission throws before anything is loaded, so the designer is never opened
        // and no cache is written.
        boolean isHasPermisson = checkPermission("47150e89000000ac");
        if (!isHasPermisson) {
            throw new KDBizException(ResManager.loadKDString("无权限访问打印模板", "PrintDesignerPlugin_8", "bos-print-business", new Object[0]));
        }
        // Fills every page cache entry that the click, callback and custom-event handlers read
        // later.
        this.loadDesignerMetadata();
        // Runs after loading, so it also overrides the workflow button being made visible inside
        // loadDesignerMetadata.
        if(this.getDesignService() instanceof LibraryTplService){
            this.getView().setVisible(Boolean.FALSE, new String[]{"plugin","template","wfsetting"});
        }
        IImage logo = (IImage) getControl("imageap");
        // Any language other than simplified or traditional Chinese gets the alternative logo
        // image.
        if (Lang.zh_CN != Lang.get() && Lang.zh_TW != Lang.get())
        {

            logo.setUrl("/images/pc/other/Dev_platform_logo_en.png");
        }
    }

    /**
     * 监听按钮点击
     */
    @Override
    public void click(EventObject evt) {
        // The cast holds because only the registered button keys raise this event.
        Button btn = (Button) evt.getSource();
        String key = btn.getKey();
        if (StringUtils.equals(key, PrintDesignerPlugin.BTN_SAVE)) {
            // 保存
            this.savePrintMeta();
        }else if (StringUtils.equals(key, PrintDesignerPlugin.BTN_UPDATE)) {
            // 更新
            PrintDesigner designer = this.getView().getControl(PrintDesignerPlugin.PRINT_DESIGNER);
            
            // This branch saves nothing itself; it only asks the client control to run its
            // getPrintData method.
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            proxy.invokeControlMethod(designer.getKey(),"getPrintData");
        } else if (StringUtils.equals(key, PrintDesignerPlugin.BTN_PREVIEW)) {
            // 预览
            this.preview();
        } else if (StringUtils.equals(key, BTN_PLUGIN)) {
            // The plugin dialog receives the plugin list from the cached BaseInfo, and its result
            // comes back through the "addPlugin" callback.
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("ide_plugins");
            CloseCallBack callBack = new CloseCallBack(this, "addPlugin");
            parameter.setCloseCallBack(callBack);
            // 以模态对话框的形式打开
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            BaseInfo baseInfo = this.getCacheBaseInfo();
            List<Map> pluginList = baseInfo.getPluginList();
            parameter.getCustomParams().put("value", pluginList);
            this.getView().showForm(parameter);
        } else if (StringUtils.equals(key, BTN_TPL)) {
            // The template library guide gets the current template's identity and the id of any
            // library template already applied, so it can show which one is in use.
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_newtpl_guide");
            BaseInfo baseInfo = this.getCacheBaseInfo();
            Map param = new HashMap<>();
            param.put("formId", baseInfo.getFormId());
            param.put("entityId", baseInfo.getEntityId());
            param.put("tplId", baseInfo.getTplId());
            param.put("tplKey", baseInfo.getTplKey());
            param.put("tplName", baseInfo.getTplName());
            param.put("sTplId", baseInfo.getStpld());
            parameter.setCustomParams(param);
            // A chosen library template returns through "switchSTpl" and is applied by switchSTpl.
            CloseCallBack callBack = new CloseCallBack(this, "switchSTpl");
            parameter.setCloseCallBack(callBack);
            // 以模态对话框的形式打开
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("模板库", "PrintDesignerPlugin_0", "bos-print-business", new Object[0]));
            this.getView().showForm(parameter);
        } else if (StringUtils.equals(key, BTN_WF)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_wf_prtparam");
            // The workflow dialog receives the cached workflow parameter map directly as its
            // custom parameters.
            BaseInfo baseInfo = this.getCacheBaseInfo();
            Map wfParam = baseInfo.getWfParam();
            parameter.setCustomParams(wfParam);
            CloseCallBack callBack = new CloseCallBack(this, "wfSetting");
            parameter.setCloseCallBack(callBack);
            // 以模态对话框的形式打开
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("工作流设置", "PrintDesignerPlugin_6", "bos-print-business", new Object[0]));
            this.getView().showForm(parameter);
        } else if (StringUtils.equals(key, PrintDesignerPlugin.BTN_HELPER)) {
            this.getView().openUrl("https://help.example/knowledge/specialDetail/164785655732573952");
        }
        
    }

    /**
     * Dispatches on the action id given to each CloseCallBack; a null return from a dialog closed
     * without data is ignored for template switch, reference and custom data sources and workflow,
     * while sort, filter and file-name results are forwarded to the control unchanged.
     */
    public void closedCallBack(final ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        if ("switchSTpl".equals(actionId)) {
            Map returnData = (Map)e.getReturnData();
            if(returnData == null){
                return;
            }
            String stplId = (String)returnData.get("stplId");
            // A blank library template id means nothing was chosen, so the layout stays as it is.
            if(StringUtils.isNotBlank(stplId)){
                this.switchSTpl(stplId);
            }
        } else if ("addPlugin".equals(actionId)) {
            Map returnData = (Map) e.getReturnData();
            // The null check for this result is done inside addPlugin.
            this.addPlugin(returnData);
        } else if ("modifyRefDataSource".equals(actionId)) {
            List<Map> returnData = (List<Map>) e.getReturnData();
            if (returnData == null) {
                return;
            }
            this.modifyRefDataSource(returnData);
        } else if ("modifyCustomDataSource".equals(actionId)) {
            List<Map> returnData = (List<Map>) e.getReturnData();
            if (returnData != null) {
                this.modifyCustomDataSource(returnData);
            }
        } else if ("wfSetting".equals(actionId)) {
            Map wfParam = (Map) e.getReturnData();
            if (wfParam == null) {
                return;
            }
            this.modifyWFParam(wfParam);
        } else if ("modifySortSettings".equals(actionId)) {
            // Sort, filter and file-name settings are stored by the client control, not in
            // BaseInfo, so their results go straight to the designer.
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            proxy.invokeControlMethod(getPrintDesignerAction(),"updateSortFields", e.getReturnData());
        } else if ("modifyFilterSettings".equals(actionId)) {
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            proxy.invokeControlMethod(getPrintDesignerAction(),"updateFilterSetting", e.getReturnData());
        } else if ("fileNameSetting".equals(actionId)) {
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            proxy.invokeControlMethod(getPrintDesignerAction(),"updateFileName", e.getReturnData());
        }
    }

    /**
     * 预览模板 执行后台方法
     */
    private void preview() {
        // Uses the cached editing language rather than Lang.get(), so the preview shows the
        // language currently being edited.
        String curLang = this.getPageCache().get(PrintDesignerPlugin.CACHE_CURRENT_LANG);
        PrintDesigner designer = this.getView().getControl(PrintDesignerPlugin.PRINT_DESIGNER);
        Map<String, Object> content = designer.getContent();
        BaseInfo baseInfo = this.getCacheBaseInfo();
        // The designer content is supplemented with the data source, plugin and workflow settings
        // kept in the cached BaseInfo; unlike save, no stplId is added here.
        content.put("refDs" , baseInfo.getRefDs());
        content.put("customDs" , baseInfo.getCustomDs());
        content.put("plugins" , baseInfo.getPlugins());
        content.put("wfParam" , baseInfo.getWfParam());
        PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(content,curLang);

        String previewUrl = this.getDesignService().getPreviewUrl(printMetadata,curLang);

        // The service can return the client export type code instead of a URL, in which case
        // output goes to the client and only a notification is shown.
        if(PrintWork.EXP_TYPE.EXP_CLIENT.getCode().equals(previewUrl)){
            this.getView().showSuccessNotification(ResManager.loadKDString("模板预览执行完成，请在客户端查看。", "PrintDesignerPlugin_12", "bos-print-business", new Object[0]));
        }else {
            this.getView().openUrl(previewUrl);
        }
    }

    /**
     * 保存模板 执行后台方法
     */
    private void savePrintMeta() {
        PrintDesigner designer = this.getView().getControl(PrintDesignerPlugin.PRINT_DESIGNER);
        Map<String, Object> content = designer.getContent();
        this.savePrintMeta(content);
    }
    
    /**
     * Returns whether the save went ahead; changePLang uses this to decide whether to reload the
     * template in the new language.
     */
    private boolean savePrintMeta(Map<String, Object> content){
        Map beforeSave = this.getDesignService().beforeSave(content);
        // Only the string "false" under "success" stops the save; any other value, including a
        // missing one, lets it continue.
        if ("false".equals(beforeSave.get("success"))) {
            String message = String.valueOf(beforeSave.get("message"));
            this.getView().showErrorNotification(message);
            return false;
        }
        
        BaseInfo baseInfo = this.getCacheBaseInfo();
        // Merges the cached settings, including the applied library template id, into the content
        // so they are saved with the layout.
        content.put("refDs" , baseInfo.getRefDs());
        content.put("customDs" , baseInfo.getCustomDs());
        content.put("plugins" , baseInfo.getPlugins());
        content.put("stplId" , baseInfo.getStpld());
        content.put("wfParam" , baseInfo.getWfParam());
        // A duplicate template key throws from here, so no success message is shown and
        // changePLang treats the save as failed.
        this.updatePrintMeta(content);
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "PrintDesignerPlugin_3", "bos-print-business", new Object[0]));
        return true;
        
    }
    
    /**
     * Expects content to hold a "paper" map whose "key" is the template key entered in the
     * designer.
     */
    private void updatePrintMeta(Map<String, Object> content){
       BaseInfo baseInfo = this.getCacheBaseInfo();
       Map paper = (Map) content.get("paper");
       String tplKey = (String) paper.get("key");
       String oldTplKey = baseInfo.getTplKey();
       // The uniqueness check runs only when the key changed; for example, renaming "A01" to an
       // existing "A02" throws, while saving again with "A01" skips the check so the template
       // never clashes with itself.
       if(!StringUtils.equals(tplKey,oldTplKey) && NumberCheckUtils.isNumberExist(tplKey)){
           throw new KDBizException(ResManager.loadKDString("模板编码已存在，请重新输入。", "NumberCheckUtils_3", "bos-print-business", new Object[0]));
       }
       String localValueStr = this.getPageCache().get(PrintDesignerPlugin.CACHE_LANG_MAP);
       String curLang = this.getPageCache().get(PrintDesignerPlugin.CACHE_CURRENT_LANG);
       // The service gets the cached locale-value JSON and the editing language and returns an
       // updated locale map, which replaces the cache so the next save or language switch starts
       // from it.
       PrintTplObj printTplObj = this.getDesignService().updatePrintMeta(content,localValueStr,curLang);
       Map<String, LocaleValue> newLocalValueMap = printTplObj.getLocaleValueMap();
       this.getPageCache().put(PrintDesignerPlugin.CACHE_LANG_MAP , SerializeUtils.toJsonString(newLocalValueMap));
       PrintMetadata printMetadata = printTplObj.getPrintMetadata() ;
        Label label = (Label) this.getView().getControl("templatename");
        LocaleValue<String> name = printMetadata.getName();
        // The page title shows the saved name in the current editing language.
        label.setText(name.get(curLang));
       // The cached key is updated only after a change, so the next save compares against the new
       // key.
       if(!StringUtils.equals(tplKey,oldTplKey)){
           baseInfo.setTplKey(printMetadata.getKey());
           this.cacheBaseInfo(baseInfo);
       }
    }
    
    /**
     * 加载打印模板，并传给前端设计器
     */
    private void loadDesignerMetadata() {
        Map<String , Object> returnData = new HashMap<>();
        PrintMetadata printMetadata = null ;
        AbstractTplService designService = this.getDesignService();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The template id comes from the "id" custom parameter of the page.
        String tplId = (String)showParameter.getCustomParam("id");
        AbstractDesignMetadata designMeta = designService.getDesignMeta(tplId);
        
        String isv = designMeta.getIsv();
        // A template owned by another ISV, or a system template, only triggers a notification;
        // loading continues and the designer still opens.
        if((StringUtils.isNotBlank(isv) && !isv.equals(ISVService.getISVInfo().getId()) )|| designService.isSysTemplate(designMeta)){
            if(designService instanceof PrintTplService){
                getView().showErrorNotification(ResManager.loadKDString("系统预置模板不支持修改，可通过复制模板后修改。", "PrintDesignerPlugin_14", "bos-print-business", new Object[0]));
            }else {
                getView().showErrorNotification(ResManager.loadKDString("系统预置模板不支持修改。", "PrintDesignerPlugin_16", "bos-print-business", new Object[0]));
            }
            
        }
        printMetadata = designService.getPrintMetadata(designMeta);

        // The request language becomes the initial editing language and is cached below as the
        // current language.
        String curLang = Lang.get().toString();
        DesignerMetadata designerMetadata = PrintMetadataUtil.toDesignerMetadata(printMetadata,curLang);
        returnData.put("Metadata" , designerMetadata.getMetadata());
        // The two guide flags are true while the guide is unfinished; the "prtUserGuide" and
        // "prtGridUserGride" events mark them finished.
        returnData.put("IsFirstVisit" , !UserGideService.isFinishGuide("0"));
        returnData.put("IsFirstUseGrid" , !UserGideService.isFinishGuide("1"));

        BaseInfo baseInfo = new BaseInfo();

        // The data source settings are placed on BaseInfo first because loadDataSource below reads
        // the reference and custom lists from this object.
        baseInfo.setRefDs(printMetadata.getRefDs());
        baseInfo.setCustomDs(printMetadata.getCustomDs());
        baseInfo.setPlugins(printMetadata.getPlugins());

        String entityId = printMetadata.getEntityId();
        OpResult opResult = new OpResult();

        // OpResult collects load errors; they are joined with commas into one notification, and
        // whatever data source list was returned is still sent to the designer.
        List dataSource = designService.loadDataSource(entityId, baseInfo.getRefList(), baseInfo.getCustomList(),opResult);
        if(!opResult.isSuccess()){
            List<String> errMsg = opResult.getErrMsg();
            this.getView().showErrorNotification(StringUtils.join(errMsg.toArray(), ","));
        }
        // Shows the workflow button when the data sources include workflow.
        if(opResult.isContainWf()){
            this.getView().setVisible(Boolean.TRUE, new String[]{"wfsetting"});
        }
        returnData.put("Datasource" , dataSource);
        returnData.put("Function" , InitFunctionUtil.getFun());
        // The full list is cached so buildSortFields can use it without reloading.
        this.cacheDataSource(dataSource);
        // Registers the resource ids referenced by the template with the print permission utility.
        List<String> resIds = PrintMetadataUtil.getResIds(printMetadata);
        PrintPermissionUtil.setMetaRcPermission(resIds);
        Label label = (Label) this.getView().getControl("templatename");
        LocaleValue<String> name = printMetadata.getName();
        // The initial title uses the name's locale value, while later updates pick it by the
        // cached editing language.
        label.setText(name.getLocaleValue());
        
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // Opens the designer on the client with metadata, data sources, functions and guide flags
        // in one call.
        proxy.invokeControlMethod(PrintDesignerPlugin.PRINT_DESIGNER,"open",returnData);
        
        /**
         *   维护缓存
         */
        this.getPageCache().put(PrintDesignerPlugin.CACHE_LANG_MAP , SerializeUtils.toJsonString(designerMetadata.getLocaleValueMap()));
        // Every later handler reads the editing language from this entry.
        this.getPageCache().put(PrintDesignerPlugin.CACHE_CURRENT_LANG , curLang);
        baseInfo.setEntityId(printMetadata.getEntityId());
        baseInfo.setFormId(printMetadata.getFormId());
        baseInfo.setTplId(printMetadata.getId());
        baseInfo.setTplKey(printMetadata.getKey());
        baseInfo.setTplName(printMetadata.getName());
        // The workflow parameter is round-tripped through JSON so BaseInfo holds a plain Map
        // whatever type the metadata returned.
        baseInfo.setWfParam(SerializeUtils.fromJsonString(SerializeUtils.toJsonString(printMetadata.getWfParam()), Map.class));
        baseInfo.setOriLang(printMetadata.getOriLang());
        String sTplId = printMetadata.getStplId();
        // The library template id is set only when non-blank.
        if(StringUtils.isNotBlank(sTplId)){
            baseInfo.setStpld(sTplId);
        }
        this.cacheBaseInfo(baseInfo);
    }

    /**
     * Stores the full data source list as JSON; it is cleared whenever reference or custom data
     * sources change.
     */
    private void cacheDataSource(List dataSource){
        this.getPageCache().put(PrintDesignerPlugin.CACHE_DATA_SOURCE , SerializeUtils.toJsonString(dataSource));
    }

    private void removeDataSourceCache(){
        this.getPageCache().remove(PrintDesignerPlugin.CACHE_DATA_SOURCE);
    }

    /**
     * Returns null when the cache was never written or was cleared, which tells buildSortFields to
     * reload from the service.
     */
    private List<Map<String, Object>> getDataSource(){
        String cacheInfo = this.getPageCache().get(PrintDesignerPlugin.CACHE_DATA_SOURCE);
        if(cacheInfo != null){
            return (List<Map<String, Object>>)SerializeUtils.fromJsonString(cacheInfo, List.class);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void customEvent(final CustomEventArgs e) {
        String eventName = e.getEventName();
        // Read once for all events; changePLang reads the cache again after its save because the
        // save can change the cached key.
        BaseInfo cacheBaseInfo = this.getCacheBaseInfo();
        if ("openRefDsModal".equals(eventName)) {
            Map p = new HashMap<>();
            // The entity id is read from the raw cached JSON map, then wrapped in a one-element
            // list of one-element lists for the dialog's "context" parameter.
            Map entityInfo = SerializeUtils.fromJsonString(this.getPageCache().get(PrintDesignerPlugin.CACHE_BASE_INFO), Map.class);
            Object entityId = entityInfo.get("entityId");
            p.put("EntityId", entityId);
            FormShowParameter parameter = new FormShowParameter();
            parameter.getCustomParams().put("mainentityId", entityId);
            parameter.getCustomParams().put("context", Collections.singletonList(Collections.singletonList(p)));
            // The current reference settings are passed as "value" so the dialog opens with them
            // selected.
            parameter.getCustomParams().put("value", cacheBaseInfo.getRefDs());
            parameter.getCustomParams().put("openSourceType" , "PrintNew");
            parameter.setFormId("ide_refqueryentity");
            CloseCallBack callBack = new CloseCallBack(this, "modifyRefDataSource");
            parameter.setCloseCallBack(callBack);
            // 以模态对话框的形式打开
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("关联数据源", "PrintDesignerPlugin_4", "bos-print-business", new Object[0]));
            this.getView().showForm(parameter);
        } else if ("openCustomDsModal".equals(eventName)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_custom_ds");
            // Builds the list of data source keys the custom data source dialog may refer to: the
            // main form id, the system key, then each reference's number, e.g. main form "X" with
            // references "R1" and "R2" gives [X, $DsKey=[System], R1, R2].
            List<String> dsList = new ArrayList<>(10);
            String formId = cacheBaseInfo.getFormId();
            dsList.add(formId);
            dsList.add("$DsKey=[System]");
            List<Map> refList = cacheBaseInfo.getRefList();
            for (Map ds : refList) {
                String refKey = (String)ds.get("number");
                dsList.add(refKey);
            }
            parameter.getCustomParams().put("dsList" , dsList);
            parameter.getCustomParams().put("data" , cacheBaseInfo.getCustomDs());
            CloseCallBack callBack = new CloseCallBack(this, "modifyCustomDataSource");
            parameter.setCloseCallBack(callBack);
            // 以模态对话框的形式打开
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("自定义数据源", "PrintDesignerPlugin_5", "bos-print-business", new Object[0]));
            this.getView().showForm(parameter);
        }else if ("changePLang".equals(eventName)){
            //切换语言
            String args = e.getEventArgs();
            // The event arguments are JSON with the target "language" and optional "postData"
            // carrying the unsaved designer content.
            Map<String , Object> data = (Map<String, Object>)SerializeUtils.fromJsonString(args, Map.class);
            String curLang = (String)data.get("language");
            Map content = null ;
            boolean flag = true ;
            Object postDataObj = data.get("postData");
            if(postDataObj != null){
                List<Map<String,Map>> postData = (List<Map<String,Map>>) postDataObj;
                // The first postData element's "printdesigner" entry holds the designer content;
                // it is saved in the old language before switching.
                content = postData.get(0).get("printdesigner");
                try {
                    // Any exception from the save, such as a duplicate key, is shown and treated
                    // as a failed save instead of escaping the event.
                    flag = this.savePrintMeta(content);
                }catch (Exception ex){
                    this.getView().showErrorNotification(ex.getMessage());
                    flag = false ;
                }
            }
            
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            Map param = new HashMap<>();
            // When there was nothing to save or the save succeeded, the template is reloaded from
            // storage and rendered in the new language.
            if(flag) {
                // BaseInfo is read again rather than reusing the copy from the start of the
                // handler, because the save may have rewritten it.
                BaseInfo baseInfo = SerializeUtils.fromJsonString(this.getPageCache().get(PrintDesignerPlugin.CACHE_BASE_INFO),BaseInfo.class);
                String tplId = baseInfo.getTplId();
                PrintMetadata printMetadata = this.getDesignService().getMetadata(tplId);
                DesignerMetadata designerMetadata = PrintMetadataUtil.toDesignerMetadata(printMetadata,curLang);
                param.put("pages" , designerMetadata.getMetadata().get("pages"));
                param.put("paper" , designerMetadata.getMetadata().get("paper"));
                Label label = (Label) this.getView().getControl("templatename");
                LocaleValue<String> name = printMetadata.getName();
                // Falls back to the default name when the template has no name in the new
                // language.
                label.setText(name.getOrDefault(curLang,name.getDefaultValue()));
            }else {
                // On a failed save the language reverts to the cached one and the unsaved content
                // is sent back with that language stamped on its paper, so the user keeps their
                // edits and stays in the old language.
                curLang = this.getPageCache().get(PrintDesignerPlugin.CACHE_CURRENT_LANG);
                param.put("pages" , content.get("pages"));
                Map<String , Object> paper = (Map<String , Object>)content.get("paper");
                paper.put("language" , curLang);
                param.put("paper" , paper);
            }
            proxy.invokeControlMethod(PrintDesignerPlugin.PRINT_DESIGNER,"updateMeta",param);
            // In the failure branch curLang was reset to the cached value, so this write leaves
            // the editing language unchanged.
            this.getPageCache().put(PrintDesignerPlugin.CACHE_CURRENT_LANG , curLang);
        }else if("prtUserGuide".equals(eventName)){
            UserGideService.finishGuide("0");
        }else if("prtGridUserGride".equals(eventName)){
            UserGideService.finishGuide("1");
        }else if("prtGridSortFields".equals(eventName)){
            FormShowParameter parameter = new FormShowParameter();
            String args = e.getEventArgs();
            Map<String , Object> data = (Map<String, Object>)SerializeUtils.fromJsonString(args, Map.class);
            // The "dataSource" key names either a "main.entry" grid data source or a single
            // top-level grid data source; buildSortFields turns it into sortable fields.
            String dataSourceKey = String.valueOf(data.get("dataSource"));
            String dataGridId = String.valueOf(data.get("id"));
            Object sortSettings = data.get("sortSettings");

            parameter.getCustomParams().put(SortFieldSettingPlugin.getFormParamSortSettings(), sortSettings);
            parameter.setFormId(PrintDesignerPlugin.FORM_ID_SORT_SETTINGS);
            parameter.getCustomParams().put(SortFieldSettingPlugin.getCustomParamDataGridId(), dataGridId);
            parameter.getCustomParams().put(SortFieldSettingPlugin.getCustomParamDataSource(), dataSourceKey);
            parameter.getCustomParams().put(SortFieldSettingPlugin.getCustomParamSortFields(), this.buildSortFields(dataSourceKey,this.getCacheBaseInfo()));
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("排序设置", "PrintDesignerPlugin_9", "bos-print-business", new Object[0]));
            parameter.setCloseCallBack(new CloseCallBack(this, "modifySortSettings"));
            this.getView().showForm(parameter);
        }else if("prtGridFilterSetting".equals(eventName)){
            FormShowParameter parameter = new FormShowParameter();
            String args = e.getEventArgs();
            Map<String , Object> data = (Map<String, Object>)SerializeUtils.fromJsonString(args, Map.class);
            Object filterSetting = data.get("filterSettingValue");
            Map<String,Object> filterSettingMap = new HashMap<>(16);
            // The existing filter arrives as a JSON string and is parsed only when non-blank;
            // otherwise the empty map makes name and condition null below.
            if (StringUtils.isNotBlank(filterSetting)) {
                filterSettingMap = (Map<String, Object>)SerializeUtils.fromJsonString(String.valueOf(filterSetting), Map.class);
            }
            parameter.setFormId(PrintDesignerPlugin.FORM_ID_Filter_SETTINGS);
            String dataSource = String.valueOf(data.get("dataSource"));
            // For "main.entry" the form id is the first part and the entity number the last, e.g.
            // "bill.entry1" gives "bill" and "entry1"; a key without a dot gives the whole key for
            // both.
            String[] split = dataSource.split("\\.");
            parameter.setCustomParam("formid",split[0]);
            parameter.setCustomParam("filterEntityNumber",split[split.length-1]);
            if(CollectionUtils.isEmpty(filterSettingMap)){
                parameter.setCustomParam("name",null);
                parameter.setCustomParam("condition",null);
            }else{
                parameter.setCustomParam("name",filterSettingMap.get("name"));
                parameter.setCustomParam("condition",filterSettingMap.get("condition"));
            }
            parameter.setCustomParam("dataGridId",data.get("id"));
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("过滤条件设置", "PrintDesignerPlugin_11", "bos-print-business", new Object[0]));
            parameter.setCloseCallBack(new CloseCallBack(this, "modifyFilterSettings"));
            this.getView().showForm(parameter);
        }else if ("clickTipsLink".equals(eventName)) {
            String url = null;
            // Maps each help topic name to its help page; an unknown topic leaves url null and
            // nothing is opened.
            switch (e.getEventArgs()) {
                case "lineWrapRule":
                    url = "https://help.example/knowledge/specialDetail/164785655732573952?category=198070881598520832&id=444598144001700352&productLineId=29";
                    break;
                case "tableTail":
                    url = "https://help.example/knowledge/specialDetail/164785655732573952?category=198070881598520832&id=450969772042206208&productLineId=29";
                    break;
                case "statWithData":
                    url = "https://help.example/knowledge/specialDetail/164785655732573952?category=207964195034794496&id=479374996725319680&productLineId=29";
                    break;
                case "mergePrint":
                    url = "https://help.example/article/561278862982792192";
                    break;
                default:
                    break;
            }
            if (url != null) {
                this.getView().openUrl(url);
            }
        }else if("prtChangeFileName".equals(eventName)){
            FormShowParameter parameter = new FormShowParameter();
            String args = e.getEventArgs();
            Map<String, Object> map = (Map<String, Object>) SerializeUtils.fromJsonString(args, Map.class);
            // An empty or missing argument map opens the file-name dialog without preset values.
            if (!CollectionUtils.isEmpty(map)) {
                parameter.setCustomParam("formId", map.get("dataSource"));
                parameter.setCustomParam("fileName", map.get("fileName"));
                parameter.setCustomParam("fileNameEncode", map.get("fileNameEncode"));
            }
            parameter.setFormId(PrintDesignerPlugin.BOS_PRINTFILENAME_SETTING);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("文件名", "PrintDesignerPlugin_13", "bos-print-business", new Object[0]));
            parameter.setCloseCallBack(new CloseCallBack(this, "fileNameSetting"));
            this.getView().showForm(parameter);
        }
    }

    /**
     * Returns the sortable fields of the grid data source named by dataSourceKey, or an empty list
     * when it is blank or not found.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> buildSortFields(final String dataSourceKey,BaseInfo baseInfo) {
        if(StringUtils.isBlank(dataSourceKey)){
            return Collections.emptyList();
        }
        List<Map<String, Object>> dataSources ;
        // Uses the cached list when present; otherwise it reloads, and the errors in the fresh
        // OpResult are discarded.
        if( (dataSources = this.getDataSource()) == null){
            dataSources = this.getDesignService().loadDataSource(baseInfo.getEntityId(), baseInfo.getRefList(), baseInfo.getCustomList(), new OpResult());
        }
        // 主数据源Key.单据体标识
        String[] split = dataSourceKey.split("\\.");
        // A key with a dot goes down two levels: e.g. "bill.entry" finds the top-level source
        // keyed "bill", then its item keyed "entry" flagged IsDataGridDs; parts after the second
        // are ignored, and a key like "a." splits into one part and takes the reference path.
        if(dataSourceKey.length() >= 2 && split.length >= 2 )   {
            String mainDs = split[0];
            String entryDs = split[1];
            Optional<Map<String, Object>> mainDsOp = dataSources.stream()
                    .filter(f-> StringUtils.equals(mainDs,String.valueOf(f.get("Key"))))
                    .findFirst();

            if(mainDsOp.isPresent()){
                Map<String, Object> mainDsMap = mainDsOp.get();
                List<Map<String, Object>> items = (List<Map<String, Object>>)mainDsMap.get("Items");

                Optional<Map<String, Object>> entryDsMapOp = items.stream().filter(f -> StringUtils.equals(entryDs, f.get("Key").toString())
                        && f.containsKey("IsDataGridDs") && (Boolean) f.get("IsDataGridDs")).findFirst();

                if(entryDsMapOp.isPresent()){
                    Map<String, Object> entryDsMap = entryDsMapOp.get();
                    List<Map<String, Object>> entryFieldMap = (List<Map<String, Object>>)entryDsMap.get("Items");
                    return this.buildProperties(entryFieldMap);
                }
            }
        }else{
            // Keys without a dot name a top-level grid data source such as a reference data
            // source.
            return this.buildRefSortFields(dataSources,dataSourceKey);
        }
        return Collections.emptyList();
    }


    /**
     * Flattens field maps into sort candidates: a field with child "Items" is replaced by those
     * children whose Key ends with "name" or "number", and any field without SortedAble true is
     * dropped.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> buildProperties(List<Map<String,Object>> sortFieldMap){
        return sortFieldMap.stream().flatMap(fMap -> {
            if(fMap.containsKey("Items")){
                List<Map<String,Object>>  pItems = (List<Map<String,Object>>)fMap.get("Items");
                // The supplier is used twice: the first stream renames the matching children in
                // place, and the second applies the same filter to the renamed keys, which still
                // end with the same suffix, so it yields the same children.
                Supplier<Stream<Map<String,Object>>> supplier = () -> pItems.stream().filter((f) -> {
                    Object key;
                    if ((key = f.get("Key")) != null && (key.toString().endsWith("name") || key.toString().endsWith("number"))) {
                        return true;
                    }
                    return false;
                });
                supplier.get().forEach((pItem) -> {
                    // For example, a parent with Name "Customer" and Key "customer" and a child
                    // with Name "Name" and Key "name" becomes Name "Customer-Name" and Key
                    // "customer.name"; the parent itself is not kept.
                    pItem.put("Name", fMap.get("Name") + "-" + pItem.get("Name"));
                    pItem.put("Key", fMap.get("Key") + "." + pItem.get("Key"));
                });
                return supplier.get();
            }

            return Stream.of(fMap);

        }).filter(f -> f.containsKey("SortedAble") && (Boolean)f.get("SortedAble") ).collect(Collectors.toList());
    }

    /**
     * Finds the first top-level data source whose Key equals dataSourceKey and whose IsDataGridDs
     * is true, and flattens its items; no match or no items gives an empty list.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> buildRefSortFields(List<Map<String, Object>> dataSources,String dataSourceKey){
        if(CollectionUtils.isEmpty(dataSources)){
            return Collections.emptyList();
        }
        Optional<Map<String, Object>> refMainDsOp ;
        if((refMainDsOp = dataSources.stream().filter(f-> StringUtils.equals(f.get("Key").toString(),dataSourceKey)
                && f.get("IsDataGridDs") != null
                && (Boolean) f.get("IsDataGridDs")).findFirst()).isPresent()){
            Map<String, Object> refMainDs = refMainDsOp.get();
            if(refMainDs.containsKey("Items")){
                List<Map<String,Object>>  pItems = (List<Map<String,Object>>) refMainDs.get("Items");
                return this.buildProperties(pItems);
            }
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }
    /**
     * Applies a library template: paper, pages and original language come from the library
     * template, everything else from the stored current template, and the paper key and name are
     * overwritten with the current template's number and cached name so its identity is kept.
     */
    private void switchSTpl(String stplId){
       String curLang = this.getPageCache().get(PrintDesignerPlugin.CACHE_CURRENT_LANG);
       LibraryDesignMetadata libraryDMeta = (LibraryDesignMetadata)this.libraryTplService.getDesignMeta(stplId);
       String dataTag = libraryDMeta.getData();
       Map metaMap = SerializeUtils.fromJsonString(dataTag, Map.class);
       String oriLang = (String)metaMap.get("oriLang");
       Map paper = (Map)metaMap.get("paper");
       Object pages = metaMap.get("pages");

       FormShowParameter showParameter = this.getView().getFormShowParameter();
       // The current template is read through tplService from storage, so its other settings are
       // the last saved ones, not unsaved designer edits.
       String tplId = (String)showParameter.getCustomParam("id");
       
       DesignMetadata designMeta = (DesignMetadata)this.tplService.getDesignMeta(tplId);
       dataTag = designMeta.getData();
       metaMap = SerializeUtils.fromJsonString(dataTag, Map.class);
       BaseInfo baseInfo = this.getCacheBaseInfo();
       paper.put("key",designMeta.getNumber());
       paper.put("name",baseInfo.getTplName());
       metaMap.put("paper", paper);
       metaMap.put("pages", pages);
       metaMap.put("stplId", stplId);
       metaMap.put("oriLang", oriLang);
       
       // Parsed and converted in the editing language so the designer shows the new layout in the
       // language being edited.
       PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(metaMap);
       DesignerMetadata designerMetadata = PrintMetadataUtil.toDesignerMetadata(printMetadata,curLang);
       // Nothing is persisted here; the library template id is only cached, and a later save
       // writes it with the content.
       baseInfo.setStpld(stplId);
       this.cacheBaseInfo(baseInfo);
       // The locale map is replaced with that of the new layout so a later save merges against it.
       this.getPageCache().put(PrintDesignerPlugin.CACHE_LANG_MAP , SerializeUtils.toJsonString(designerMetadata.getLocaleValueMap()));
       IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
       Map param = new HashMap<>();
       param.put("paper",designerMetadata.getMetadata().get("paper"));
       param.put("pages",designerMetadata.getMetadata().get("pages"));
       // Only paper and pages are pushed to the designer; data sources and plugins stay as they
       // are.
       proxy.invokeControlMethod(PrintDesignerPlugin.PRINT_DESIGNER,"updateMeta",param);
    }
    
    private void modifyWFParam(Map wfParam) {
        BaseInfo baseInfo = this.getCacheBaseInfo();
        if(wfParam == null){
            return;
        }
        // Stores the dialog's workflow map whole, replacing the previous one.
        baseInfo.setWfParam(wfParam);
        this.cacheBaseInfo(baseInfo);
    }

    private void addPlugin (Map returnData) {
        BaseInfo baseInfo = this.getCacheBaseInfo();
        if(returnData == null){
            return;
        }
        // Only the dialog result's "value" entry is kept, serialized to a JSON string as the
        // plugin setting.
        Object value = returnData.get("value");
        baseInfo.setPlugins(SerializeUtils.toJsonString(value));
        this.cacheBaseInfo(baseInfo);
    }

    private void modifyCustomDataSource(List<Map> returnData) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // A non-empty result is converted into designer data sources and pushed under
        // DsType.Custom, while the raw dialog rows are cached as the custom data source setting.
        if (returnData != null && !returnData.isEmpty()) {
            List customDsList = PrintDataSourceUtil.buildCustomDataSource(returnData);
            Map dsParam = new EnumMap<>(DsType.class);
            dsParam.put(DsType.Custom, customDsList);
            proxy.invokeControlMethod(PrintDesignerPlugin.PRINT_DESIGNER, "updateDs", dsParam);
            BaseInfo cacheBaseInfo = this.getCacheBaseInfo();
            cacheBaseInfo.setCustomDs(SerializeUtils.toJsonString(returnData));
            this.cacheBaseInfo(cacheBaseInfo);
            // Clearing the full data source cache makes buildSortFields reload with the new
            // settings.
            this.removeDataSourceCache();
            return;
        }
        // An empty result removes all custom data sources from both the designer and the cached
        // setting.
        Map dsParam = new EnumMap<>(DsType.class);
        dsParam.put(DsType.Custom, Collections.EMPTY_LIST);
        proxy.invokeControlMethod(PrintDesignerPlugin.PRINT_DESIGNER, "updateDs", dsParam);
        BaseInfo cacheBaseInfo = this.getCacheBaseInfo();
        cacheBaseInfo.setCustomDs(null);
        this.cacheBaseInfo(cacheBaseInfo);
        this.removeDataSourceCache();
    }

    /**
     * The dialog returns one row whose "value" is a JSON list of references; an empty or null
     * result leaves the list empty, so all reference data sources are removed.
     */
    private void modifyRefDataSource(List<Map> returnData) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        String curLang = this.getPageCache().get(PrintDesignerPlugin.CACHE_CURRENT_LANG);
        List<Map> refDsList = Collections.EMPTY_LIST;
        if (returnData != null && !returnData.isEmpty()) {
            Map map = returnData.get(0);
            String  value = (String)map.get("value");
            refDsList = (List<Map>)SerializeUtils.fromJsonString(value, List.class);
        }
        List list = new ArrayList<>();
        for (Map ds : refDsList) {
            String formId = (String)ds.get("number");
            // Each reference's "number" is its form id; the entity id is looked up by it and both
            // are written back into the reference map, so they are cached with it below.
            String entityId = MetadataDao.getIdByNumber(formId, MetaCategory.Entity);
            ds.put("entityId", entityId);
            ds.put("formId", formId);
            List<Map> refDs = PrtDataSourceUtil.loadRefDs(entityId);
            Map<String, String> aliasMap = (Map<String, String>)ds.get("alias");
            // The first loaded data source is renamed to the reference's alias in the editing
            // language, so each reference must carry an "alias" map.
            refDs.get(0).put("Name", aliasMap.get(curLang));
            list.addAll(refDs);
        }

        BaseInfo cacheBaseInfo = getCacheBaseInfo();
        // Caches the reference list including the added ids, then clears the full data source
        // cache so sort fields reload.
        cacheBaseInfo.setRefDs(SerializeUtils.toJsonString(refDsList));
        this.cacheBaseInfo(cacheBaseInfo);
        this.removeDataSourceCache();
        Map dsParam = new EnumMap<>(DsType.class);
        // The designer replaces its reference data sources with the combined list of every
        // reference's data sources.
        dsParam.put(DsType.Ref, list);
        proxy.invokeControlMethod(PrintDesignerPlugin.PRINT_DESIGNER, "updateDs", dsParam);
    }
    
    /**
     * Must be called after every BaseInfo change, since getCacheBaseInfo builds a new object from
     * the cached JSON each time.
     */
    private void cacheBaseInfo(BaseInfo baseInfo){
        this.getPageCache().put(PrintDesignerPlugin.CACHE_BASE_INFO , SerializeUtils.toJsonString(baseInfo));
    }
    
    private BaseInfo getCacheBaseInfo(){
        return SerializeUtils.fromJsonString(this.getPageCache().get(PrintDesignerPlugin.CACHE_BASE_INFO), BaseInfo.class);
    }


    /**
     * 校验权限，租户参数 print.limit 为 true 时才校验，否则默认可以访问
     *
     * @param permissionItemId 权限ID
     * @return boolean
     */
    private static boolean checkPermission(String permissionItemId) {
        // Only the exact tenant value "true" enables the check; any other value or a missing one
        // allows access.
        String limit = SystemPropertyUtils.getProptyByTenant("print.limit", RequestContext.get().getTenantId());
        if (limit != null && "true".equals(limit)){
            long userId = RequestContext.get().getCurrUserId();
            // Checks the function permission of the current user for the print template management
            // app with organization id 0; only a result of 1 grants access.
            int flag = PermissionServiceHelper.checkFunctionPermission(userId, 0L, "bos_manageprinttpl", permissionItemId);
            return flag == 1;
        }else  {
            return true;
        }

    }
}
