/*
 * Lets a user keep a list of print conditions for each form, each choosing a print template, plus
 * a priority flag, using the inherited tree to pick the form. Focusing a menu node loads the
 * stored condition JSON into the entry grid, fills the template combo with the map from the
 * template service, and records the node as focus_menu in the page cache. The filter name cell
 * opens a modal editor whose result is written back into the current row. Saving goes ahead only
 * when a menu is focused and validation passes; it then writes the grid as JSON under the cached
 * form id and number.
 */
package kd.bos.print.business.scheme.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.business.scheme.dao.PrintConditionDao;
import kd.bos.print.business.scheme.entity.ComplexSettingItem;
import kd.bos.print.business.scheme.util.PageCacheUtils;
import kd.bos.print.business.scheme.util.PrintConditionHelpUtils;

import org.apache.commons.beanutils.MethodUtils;

public class PrintNewSchemeFormPlugin extends AbstractTreeListPlugin {

    private static final Log log = LogFactory.getLog(PrintNewSchemeFormPlugin.class);

	/**
	 * Keys of the entry grid, its fields and the toolbar items; they must match the form layout.
	 */
	private final String FILTER_WIDGET_NAME_KEY ="filtername";
	private final String ENTRY_WIDGET_KEY ="entryentity";
	private final String FILTER_WIDGET_CON_KEY ="filtercondition";
	private final String FILTER_WIDGET_TYPE_KEY ="filtertype";
	private final String WIDGET_ENABLE_KEY ="enable";
	private final String FILTER_WIDGET_TEMP_KEY ="filtertemplateid";
	private final String SAVE_KEY = "save";
    private final String QUIT_KEY = "quit";
    private final String WIDGET_ADD_ROW = "addrow";
    private final String WIDGET_DELETE_ROW = "deleterow";
    /**
     * Priority checkbox; its stored value is read back as the string "1" when checked.
     */
    private final String HEIGHT_PRIO_CHECKBOXFIELD = "height_prio_checkboxfield";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(FILTER_WIDGET_NAME_KEY);
        // Item clicks from both toolbars reach beforeItemClick and itemClick.
        this.addItemClickListeners("toolbarap","advcontoolbarap");
    }



    public void afterCreateNewData(EventObject e) {
    }


    @Override
    public void afterTreeNodeFocus(String nodeId){

        // Templates are fetched for the cached form_number, which treeNodeClick sets before
        // calling this hook; for non-menu nodes that value has already been cleared.
        Map<String,String> templates = getUserPermNewPrintTemplateMap(PageCacheUtils.getValueFromPageCache(this.getPageCache(),"form_number"));
        initSettingEntry(nodeId,templates);
        initSelectTemplate(nodeId,templates);



        // Save, refresh and row add or delete all check focus_menu to know that a concrete form is
        // selected.
        if(nodeId.startsWith("menu_")){
            PageCacheUtils.cacheValueToPageCache(this.getPageCache(),"focus_menu",nodeId);
        }else{
            PageCacheUtils.removeValueFromPageCache(this.getPageCache(),"focus_menu");
        }

    }

    private void initSelectTemplate(String nodeId ,Map<String,String> templates){
        // Non-menu nodes leave the combo items unchanged.
        if(!nodeId.startsWith("menu_")){
            return;
        }
        ComboEdit defaultCombo = this.getView().getControl(FILTER_WIDGET_TEMP_KEY);
        List<ComboItem> comboItems = new ArrayList<>(10);
        for(Map.Entry<String,String> entry : templates.entrySet()){
            ComboItem item = new ComboItem();
            // Map keys become the option values stored in filtertemplateid, and map values become
            // the captions.
            item.setValue(entry.getKey());
            item.setCaption(new LocaleString(entry.getValue()));
            comboItems.add(item);
        }
        defaultCombo.setComboItems(comboItems);
    }

    /**
     * Loads the service class by name, creates a new instance on every call and calls
     * getUserPermPrintTemplateMap on it by reflection with the given form number. Any failure,
     * including a missing class, is logged and yields an empty map, which leaves the template
     * combo empty.
     */
    private Map<String,String> getUserPermNewPrintTemplateMap(String billFormNumber){
        String className = "kd.bos.template.orgctrl.service.PrintTemplateServiceImpl";
        try {
            Class<?> factory = TypesContainer.getOrRegister(className);
            Object[] params = {billFormNumber};
            return (Map)MethodUtils.invokeMethod(factory.newInstance(), "getUserPermPrintTemplateMap", params);
        }catch (Exception e){
            PrintNewSchemeFormPlugin.log.error("反射调用服务方法获取打印模版异常",e);
            return Collections.emptyMap();
        }
    }



    private void initSettingEntry(String nodeId ,Map<String,String> templates ){
        // Rows are always cleared first, so non-menu nodes show an empty grid and a reload never
        // appends to old rows.
        this.getModel().deleteEntryData(ENTRY_WIDGET_KEY);
        if(nodeId.startsWith("menu_")) {
            String billNumber = PageCacheUtils.getValueFromPageCache(this.getPageCache(),"form_number");

            Map<String, Object> conditionMap = PrintConditionDao.getPrintConditionByBillNumber(billNumber);
            // A blank stored condition leaves the grid empty; the priority handling below still
            // runs.
            if(!conditionMap.isEmpty() && conditionMap.get("condition") !=null && StringUtils.isNotBlank(conditionMap.get("condition"))) {
                Object conditionObj = conditionMap.get("condition");

                // The stored condition is a JSON list whose entries map onto ComplexSettingItem;
                // grid row i receives item i.
                List<ComplexSettingItem> objs = SerializationUtils.fromJsonStringToList(conditionObj.toString(), ComplexSettingItem.class);

                if(!CollectionUtils.isEmpty(objs)) {
                    // All rows are created in one batch before values are set by index, so indexes
                    // 0 to size-1 already exist.
                    this.getModel().batchCreateNewEntryRow(ENTRY_WIDGET_KEY, objs.size());
                    for (int i = 0; i < objs.size(); i++) {
                        ComplexSettingItem filterItem = objs.get(i);
                        this.getModel().setValue(WIDGET_ENABLE_KEY, filterItem.isEnable(), i);
                        this.getModel().setValue(FILTER_WIDGET_TYPE_KEY, filterItem.getFiltertype(), i);
                        this.getModel().setValue(FILTER_WIDGET_NAME_KEY, filterItem.getFiltername(), i);
                        this.getModel().setValue(FILTER_WIDGET_CON_KEY, filterItem.getFiltercondition(), i);
                        this.getModel().setValue(FILTER_WIDGET_TEMP_KEY, filterItem.getFiltertemplateid(), i);
                    }


                    // item1 is a message text and item2 a list of template ids. Ids that
                    // checkTemplatePerm returns for the form are removed from that list. A
                    // non-blank message or any ids left over raise one tip that some templates are
                    // deleted, disabled or not permitted.
                    Tuple<StringBuilder, List<String>> checkResult = PrintConditionHelpUtils.checkCondition(objs);

                    List<String> existTplIds = checkResult.item2;
                    StringBuilder message = checkResult.item1;

                    List<String> permTplIds = PrintConditionHelpUtils.checkTemplatePerm(PageCacheUtils
                            .getValueFromPageCache(this.getPageCache(), "form_number"), existTplIds);

                    existTplIds.removeAll(permTplIds);

                    if(StringUtils.isNotBlank(message.toString()) || !CollectionUtils.isEmpty(existTplIds)){
                        this.getView().showTipNotification(ResManager.loadKDString("存在被删除、被禁用或无权限的模板。", "PrintNewSchemeFormPlugin_5", "bos-print-business"));
                    }
                }
            }

            // Priority defaults to checked when nothing is stored; a stored "1" checks the box and
            // any other value clears it.
            if(!CollectionUtils.isEmpty(conditionMap) && null!=conditionMap.get("priority")){
                String priority = (String) conditionMap.get("priority");
                if ("1".equals(priority)) {
                    this.getModel().setValue(HEIGHT_PRIO_CHECKBOXFIELD, true);
                }else{
                    this.getModel().setValue(HEIGHT_PRIO_CHECKBOXFIELD, false);
                }
            }else{
                this.getModel().setValue(HEIGHT_PRIO_CHECKBOXFIELD, true);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String controlKey = control.getKey();
        if(FILTER_WIDGET_NAME_KEY.equals(controlKey)){
            showFilterEditForm();
        }
    }

    /**
     * Adding or deleting rows is cancelled with a tip until a menu node is focused, since saved
     * rows are tied to the cached form.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if(WIDGET_ADD_ROW.equals(key) || WIDGET_DELETE_ROW.equals(key)){
            String focusMenu = PageCacheUtils.getValueFromPageCache(this.getPageCache(),"focus_menu");
            if(StringUtils.isBlank(focusMenu)){
                this.getView().showTipNotification(ResManager.loadKDString("请选择具体表单进行配置。", "PrintNewSchemeFormPlugin_4", "bos-print-business"));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        // Acts only after the donothing_save operation succeeds.
        if(e.getOperationResult() != null && e.getOperationResult().isSuccess() && "donothing_save".equals(operateKey)){
            String focusMenu = PageCacheUtils.getValueFromPageCache(this.getPageCache(),"focus_menu");
            if(StringUtils.isBlank(focusMenu)){
                this.getView().showTipNotification(ResManager.loadKDString("请选择具体菜单进行配置。", "PrintNewSchemeFormPlugin_6", "bos-print-business"));
                return;
            }

            // item1 tells whether the grid is valid, and item2 carries the error text shown when
            // it is not.
            Tuple<Boolean,String> result = validateCondition();
            if(result.item1){
                saveConditionData();
            }else{
                this.getView().showErrorNotification(result.item2);
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        if("refresh".equals(key)){
            String focusMenu = PageCacheUtils.getValueFromPageCache(this.getPageCache(),"focus_menu");
            // Refresh reloads rows and template options from storage for the focused menu, so
            // unsaved grid edits are discarded.
            if(StringUtils.isNotEmpty(focusMenu)){
                Map<String,String> templates = getUserPermNewPrintTemplateMap(PageCacheUtils.getValueFromPageCache(this.getPageCache(),"form_number"));
                initSettingEntry(focusMenu,templates);
                initSelectTemplate(focusMenu,templates);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the filter editor opened by showFilterEditForm uses this action id; a null return
        // changes nothing.
        if(FILTER_WIDGET_NAME_KEY.equals(closedCallBackEvent.getActionId())){
            Map<String,Object> retData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if(retData != null){
                // The row that is current when the editor closes receives the editor's name and
                // condition.
                int currentRowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_WIDGET_KEY);
                this.getModel().setValue("filtername",retData.get("name"),currentRowIndex);

                this.getModel().setValue("filtercondition",retData.get("condition"),currentRowIndex);
            }
        }
    }


    /**
     * Opens the modal filter editor for the current row, passing the cached form number and the
     * row's name and condition; the result comes back through closedCallBack.
     */
    private void showFilterEditForm(){
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_WIDGET_KEY);
        Object name = this.getModel().getValue("filtername",currentRowIndex);
        Object condition = this.getModel().getValue("filtercondition",currentRowIndex);
        Object type = this.getModel().getValue("filtertype",currentRowIndex);

        if(null == type || StringUtils.isBlank(type)){
            this.getView().showTipNotification(ResManager.loadKDString("条件设置类型为空，请选择类型。", "PrintNewSchemeFormPlugin_7", "bos-print-business"));
            return;
        }

        // No editor is opened for type-2 rows.
        if(Integer.parseInt(type.toString()) == 2){
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_printfilterediter");
        showParameter.setCustomParam("formid",PageCacheUtils
                .getValueFromPageCache(this.getPageCache(),"form_number"));
        showParameter.setCustomParam("name",name);
        showParameter.setCustomParam("condition",condition);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        // The action id links the close result back to closedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this,FILTER_WIDGET_NAME_KEY);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }


    /**
     * Writes the grid as JSON with the cached form id and number. An empty grid instead sets the
     * stored condition to an empty string by form number. The priority flag is saved in both
     * cases.
     */
    private void saveConditionData(){
        int count = this.getModel().getEntryRowCount(ENTRY_WIDGET_KEY);

        boolean priority = (boolean) this.getModel().getValue(HEIGHT_PRIO_CHECKBOXFIELD);

        String billNumber = PageCacheUtils.getValueFromPageCache(this.getPageCache(),"form_number");

        if(count > 0) {
            String conditionStr = SerializationUtils.toJsonString(this.getModel().getEntryEntity(ENTRY_WIDGET_KEY));
            String billId = PageCacheUtils.getValueFromPageCache(this.getPageCache(), "form_id");
            PrintConditionDao.savePrintCondition(billId,billNumber,conditionStr,priority);
        }else{
            PrintConditionDao.updatePrintConditionByBillNumber(billNumber,"",priority);
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "PrintNewSchemeFormPlugin_3", "bos-print-business"));
    }


    /**
     * Checks rows in order and returns (valid, message). A row with no type stops the loop, and
     * only enabled rows need a template id. After the loop, more than one type-2 row takes
     * precedence over a missing template. For example, types 2 and 2 plus an enabled type-1 row
     * with no template report only the type-2 limit.
     */
    private Tuple<Boolean,String> validateCondition(){
        String message = "";
        Boolean isValid = true;
        DynamicObjectCollection objs = this.getModel().getEntryEntity(ENTRY_WIDGET_KEY);
        int filterTypeCount = 0;
        boolean existTemplateId = true;
        for(DynamicObject obj : objs) {
            if(StringUtils.isBlank(obj.getString(FILTER_WIDGET_TYPE_KEY))){
                message = ResManager.loadKDString("条件设置类型为空，请选择类型。", "PrintNewSchemeFormPlugin_7", "bos-print-business");
                isValid = false;
                break;
            }else{
                if(Integer.parseInt(obj.getString(FILTER_WIDGET_TYPE_KEY)) == 2){
                    filterTypeCount++;
                }

                if(obj.getBoolean(WIDGET_ENABLE_KEY)){
                    if(StringUtils.isEmpty(obj.getString(FILTER_WIDGET_TEMP_KEY))){
                        existTemplateId = false;
                    }
                }
            }
        }

        if(filterTypeCount > 1){
            message = ResManager.loadKDString("仅允许添加一条类型为【其它】的条件。", "PrintNewSchemeFormPlugin_1", "bos-print-business");
            isValid = false;
        }else if(!existTemplateId){
            message = ResManager.loadKDString("启用条件时，打印模板不能为空。", "PrintNewSchemeFormPlugin_2", "bos-print-business");
            isValid = false;
        }

        return new Tuple(isValid,message);
    }
}
