/*
 * Edits a set of custom print data sources, each a "dslist" row whose "fielditems" subentry lists
 * its fields. The opener passes the list as JSON in "data". createNewData binds it to the form's
 * entity type and fills empty multilingual names from their plain-text counterparts. When the
 * "donothing" operation succeeds, validateData checks the keys against the opener's existing keys
 * and against each other. Errors are shown in a message, and otherwise the entity is turned back
 * into maps and the dslist part goes to the parent before the dialog closes.
 */
package kd.bos.print.business.designer.plugin.datasource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CustomDsPlugin extends AbstractFormPlugin implements RowClickEventListener {
    private static final String CUSTOM_DS_KEY = "bos_custom_ds";
    private static final String DS_ENTRY_KEY = "dslist";
    private static final String FIELD_SUBENTRY_KEY = "fielditems";
    private static final String PROJECT_NAME = "bos-print-business";

    @Override
    public void initialize() {
        this.addItemClickListeners(new String[]{"dstoolbar", "fieldtoolbar"});
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        Object dsData = this.getView().getFormShowParameter().getCustomParams().get("data");
        // Blank or missing data leaves the form's default new data in place.
        if(StringUtils.isBlank(dsData)) {
            return;
        }
        List<Map> dsList = SerializationUtils.fromJsonString((String)dsData, List.class);
        MainEntityType entityType = (MainEntityType)this.getModel().getDataEntityType();
        // The list is wrapped in a map shaped like the form's root entity, with the dslist entry
        // and a _Type_ tag. It is then serialized again so toDynamicObject can bind the whole tree
        // to the entity type.
        Map data = new HashMap();
        data.put("dslist", dsList);
        data.put("_Type_", "bos_custom_ds");
        DynamicObject dataSource = toDynamicObject(SerializationUtils.toJsonString(data), entityType);
        DynamicObjectCollection dsLists = dataSource.getDynamicObjectCollection("dslist");

        for(DynamicObject ds : dsLists) {
            DynamicObjectCollection fieldItems = ds.getDynamicObjectCollection("fielditems");

            for(DynamicObject fieldItem : fieldItems) {
                this.multiLangFieldSetValue(fieldItem, "fieldname", "fieldmname");
            }

            this.multiLangFieldSetValue(ds, "name", "mname");
        }

        e.setDataEntity(dataSource);
    }

    /**
     * Copies the plain text into the zh_CN slot only when the multilingual value is an
     * OrmLocaleValue with no entries. A null value, another type or a value that already has text
     * is left alone.
     */
    private void multiLangFieldSetValue(DynamicObject object, String textField, String multiTextField) {
        Object multiName = object.get(multiTextField);
        if(multiName == null) {
            return;
        }

        if(multiName instanceof OrmLocaleValue && ((OrmLocaleValue)multiName).isEmpty()) {
            ((OrmLocaleValue)multiName).setLocaleValue_zh_CN(object.getString(textField));
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Only the "donothing" operation is handled, and when it fails the method returns without
        // validating or closing.
        if("donothing".equals(operateKey)) {
            OperationResult operationResult = args.getOperationResult();
            if(!operationResult.isSuccess()) {
                return;
            }

            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            List<String> msgList = this.validateData(dataEntity);
            if(!msgList.isEmpty()) {
                // Each data source with errors adds one line, and the lines are joined with CRLF
                // into a single message.
                this.getView().showMessage("", StringUtils.join(msgList.toArray(), "\r\n"), MessageTypes.Commit);
            } else {
                Map data = dynamicObjectToMap(dataEntity);
                List<Map> dsList = (List)data.get("dslist");
                // A missing dslist is replaced by an empty list, so the parent always receives a
                // list.
                if(dsList == null) {
                    dsList = Collections.EMPTY_LIST;
                }

                this.getView().returnDataToParent(dsList);
                this.getView().close();
            }

        }
    }

    private List<String> validateData(DynamicObject object) {
        List<String> msgList = new ArrayList();
        DynamicObjectCollection collection = object.getDynamicObjectCollection("dslist");
        Set<String> dsKeys = new HashSet();
        // Keys passed in "dsList" count as taken, so a new data source cannot reuse a key the
        // opener already has.
        Object existingKeys = this.getView().getFormShowParameter().getCustomParams().get("dsList");
        if(existingKeys != null) {
            dsKeys.addAll((Collection)existingKeys);
        }

        String prefixMsg = ResManager.loadKDString("数据源“{0}”:", "CustomDsPlugin_0", "bos-print-business", new Object[0]);
        String keyMsg = ResManager.loadKDString("编码已存在；", "CustomDsPlugin_1", "bos-print-business", new Object[0]);
        String fieldEmptyMsg = ResManager.loadKDString("字段不允许为空；", "CustomDsPlugin_3", "bos-print-business", new Object[0]);
        String fieldKeyMsg = ResManager.loadKDString("字段“{0}”已存在或与数据源编码重复；", "CustomDsPlugin_4", "bos-print-business", new Object[0]);
        Set<String> fieldKeys = new HashSet();

        for(DynamicObject dsObj : collection) {
            StringBuilder errMsg = new StringBuilder();
            String dsKey = dsObj.getString("key");
            // A duplicate data source key reports only that error, and its fields are not checked.
            if(dsKeys.contains(dsKey)) {
                errMsg.append(keyMsg);
            }

            if(errMsg.length() == 0) {
                DynamicObjectCollection fieldItems = dsObj.getDynamicObjectCollection("fielditems");
                if(fieldItems != null && !fieldItems.isEmpty()) {
                    // The set is cleared for each data source, so the same field key may appear in
                    // different data sources. Seeding it with the data source key makes a field
                    // named like its data source an error. For example, fields "x","a","x" under
                    // data source "a" give two errors: one for "a" and one for the second "x".
                    fieldKeys.clear();
                    fieldKeys.add(dsKey);

                    for(DynamicObject fieldItem : fieldItems) {
                        String fieldKey = fieldItem.getString("fieldkey");
                        if(fieldKeys.contains(fieldKey)) {
                            errMsg.append(MessageFormat.format(fieldKeyMsg, fieldKey));
                        }

                        fieldKeys.add(fieldKey);
                    }
                } else {
                    errMsg.append(fieldEmptyMsg);
                }
            }

            // The key is recorded even when it had errors, so any later data source with the same
            // key is also reported.
            dsKeys.add(dsKey);
            if(errMsg.length() > 0) {
                // The prefix naming the data source is added only when errors exist, giving one
                // message per faulty data source.
                errMsg.insert(0, MessageFormat.format(prefixMsg, dsKey));
                msgList.add(errMsg.toString());
            }
        }

        return msgList;
    }

    /**
     * The binder ties the JSON to the given entity type, so property names in the JSON must match
     * that type's properties.
     */
    protected static DynamicObject toDynamicObject(String value, MainEntityType entityType) {
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(entityType);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        return (DynamicObject)jser.deserializeFromString(value, null);
    }

    /**
     * The serializer is asked for full locale values and the binder for non-database properties as
     * well, so the returned maps hold all languages and every property of the edited data.
     */
    protected static Map dynamicObjectToMap(DynamicObject obj) {
        DynamicObjectType type = obj.getDynamicObjectType();
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(type);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        jser.setIsLocaleValueFull(true);
        binder.setOnlyDbProperty(false);
        return jser.serializeToMap(obj, null);
    }
}
