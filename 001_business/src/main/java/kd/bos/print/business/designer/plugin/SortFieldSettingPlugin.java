/*
 * Drives a dialog where the user picks the sort fields of one data grid, each row holding a bound
 * field, its display name, a data source and a sort order. The opener's custom parameters supply
 * the selectable fields as maps with "Key" and "Name", plus any existing settings. afterBindData
 * fills the field combo from those maps, and afterCreateNewData loads the existing settings into
 * the entry rows. propertyChanged keeps each row's display name in step with its chosen field
 * through a key-to-name map held in the page cache. On OK the rows become maps that go back to the
 * parent with the grid id, and the dialog closes.
 */
package kd.bos.print.business.designer.plugin;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.print.api.metedata.control.prop.SortSetting;
import kd.bos.print.api.utils.SerializeUtils;

public class SortFieldSettingPlugin extends AbstractFormPlugin {

	/** binding field name key value map*/
	private static final String CACHE_KEY2NAME = "key2NameMap";

	private static final String BTN_OK="btnok";

	private static final String ENTRY_ENTITY="entryentity";
	/**排序字段*/
	private static final String ENTRY_BINDFIELD="bindfield";
	/**排序字段名*/
	private static final String ENTRY_BINDNAME="bindname";
	/**数据源*/
	private static final String ENTRY_DATA_SOURCE="datasource";
	/**排序方式*/
	private static final String ENTRY_ORDERBY="orderby";

	/**
	 * Custom parameter keys the opener must set; the static getters at the end expose them so
	 * callers can build matching parameters.
	 */
	private static final String FORM_PARAM_DATAGRIDID="datagridId";
	private static final String FORM_PARAM_DATA_SOURCE="dataSource";
	private static final String FORM_PARAM_SORT_FIELDS="sortFields";
	private static final String FORM_PARAM_SORT_SETTINGS="sortSettings";
	
	/**支持的最大单据体行数*/
	private static final int MAX_ENTRY_COUNT=5;

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(BTN_OK);
	}

	@Override
	public void afterBindData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = parameter.getCustomParams();
		Object sortFieldsObj;
		// The combo is refilled only when sortFields is passed; otherwise it keeps its designed
		// items. String.valueOf turns a missing "Name" or "Key" into the text "null".
		if ((sortFieldsObj = customParams.get(FORM_PARAM_SORT_FIELDS)) != null) {
			List<Map<String, Object>> sortFields = (List<Map<String, Object>>) sortFieldsObj;
			List<ComboItem> comboItemList = new ArrayList<>(sortFields.size());
			for (Map<String, Object> sortField : sortFields) {
				comboItemList.add(new ComboItem(new LocaleString(String.valueOf(sortField.get("Name"))),
						String.valueOf(sortField.get("Key"))));
			}
			((ComboEdit) this.getView().getControl(ENTRY_BINDFIELD)).setComboItems(comboItemList);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		Object sortSettingsObj;
		// The settings must arrive as a fastjson JSONArray, since the cast below throws
		// ClassCastException for any other type.
		if ((sortSettingsObj = customParams.get(FORM_PARAM_SORT_SETTINGS)) != null) {
			DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY_ENTITY);
			// 排序字段list
			JSONArray sortSettingList = (JSONArray) sortSettingsObj;
			for (int i = 0; i < sortSettingList.size(); i++) {
				// Each element is mapped to a SortSetting and copied field by field into a new row
				// built from the entry's own type, so the column keys must match the constants
				// above.
				SortSetting sortSetting = sortSettingList.getObject(i, SortSetting.class);
				DynamicObject entryObj = new DynamicObject(entryEntity.getDynamicObjectType());
				entryObj.set(ENTRY_BINDFIELD, sortSetting.getBindField());
				entryObj.set(ENTRY_BINDNAME, sortSetting.getBindName());
				entryObj.set(ENTRY_DATA_SOURCE, sortSetting.getDataSource());
				entryObj.set(ENTRY_ORDERBY, sortSetting.getOrderBy());
				entryEntity.add(entryObj);
			}
			// Setting the filled collection back through the model makes the grid show the loaded
			// rows.
			Control control = this.getView().getControl(ENTRY_ENTITY);
			control.getModel().setValue(ENTRY_ENTITY,entryEntity);
		}
	}

	@Override
	public void click(EventObject evt) {
		Button source = (Button)evt.getSource();
		if (BTN_OK.equals(source.getKey())) {
			FormShowParameter parameter = this.getView().getFormShowParameter();
			Map<String, Object> customParams = parameter.getCustomParams();
			Object dataGridId = customParams.get(FORM_PARAM_DATAGRIDID);
			Object dataSource = customParams.get(FORM_PARAM_DATA_SOURCE);
			// The result has two keys, dataGridId and sortSettings, and the parent reads the
			// chosen fields from these.
			Map<String, Object> resultMap = new HashMap<>(2);
			DynamicObjectCollection entryentity = this.getModel().getEntryEntity(ENTRY_ENTITY);
			List<Map<String, Object>> sortFields = new ArrayList<>(entryentity.getRowCount());
			resultMap.put("dataGridId", dataGridId);
			for (DynamicObject dynamicObject : entryentity) {
				Map<String, Object> sortField = new HashMap<>(4);
				sortField.put("bindField",dynamicObject.get(ENTRY_BINDFIELD));
				sortField.put("orderBy",dynamicObject.get(ENTRY_ORDERBY));
				// Every returned row takes the dialog-level dataSource parameter rather than the
				// row's datasource column. A missing parameter becomes the text "null".
				sortField.put("dataSource",String.valueOf(dataSource));
				sortField.put("bindName",dynamicObject.get(ENTRY_BINDNAME));
				sortFields.add(sortField);
			}
			resultMap.put("sortSettings",sortFields);
			this.getView().returnDataToParent(resultMap);
			this.getView().close();
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();
		if(property != null && ENTRY_BINDFIELD.equals(property.getName())) {
			FormShowParameter parameter = this.getView().getFormShowParameter();
			Object sortFieldsObj;
			if ((sortFieldsObj = parameter.getCustomParams().get(FORM_PARAM_SORT_FIELDS)) != null) {
				String cachedJson;
				Map key2Name;
				// The key-to-name map is built from sortFields on the first change and stored as
				// JSON, so later changes reuse it. When a key appears twice, the later name wins,
				// e.g. Key "amt" listed as "Amount" then "Total" maps to "Total".
				if (StringUtils.isBlank(cachedJson = this.getPageCache().get(CACHE_KEY2NAME))) {
					key2Name = ((List<Map<String, Object>>) sortFieldsObj).stream()
							.collect(Collectors.toMap(m -> m.get("Key"), m -> m.get("Name"), (m1, m2) -> m2));
					this.getPageCache().put(CACHE_KEY2NAME, SerializeUtils.toJsonString(key2Name));
				} else {
					// After the JSON round trip the map keys are JSON object keys, so lookups rely
					// on the new combo value matching them as text.
					key2Name = SerializeUtils.fromJsonString(cachedJson, Map.class);
				}
				for (int i = 0; i < e.getChangeSet().length; i++) {
					ChangeData changeData = e.getChangeSet()[i];
					// Only rows that get a non-null value different by reference from the old one
					// are updated. A row cleared to null keeps its previous name.
					if (changeData.getNewValue() != null && changeData.getNewValue() != changeData.getOldValue()) {
						this.getModel().getEntryEntity(ENTRY_ENTITY).get(changeData.getRowIndex())
								.set(ENTRY_BINDNAME, key2Name.get(changeData.getNewValue()));
					}
				}
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Adding a row is cancelled once five rows exist, e.g. with five rows a sixth is refused
		// and a tip is shown. Rows loaded in afterCreateNewData are not counted against this
		// check.
		if(args.getSource() instanceof NewEntry &&
				this.getModel().getEntryEntity(ENTRY_ENTITY).getRowCount() >= MAX_ENTRY_COUNT){
			args.setCancel(true);
			this.getView().showTipNotification(ResManager.loadKDString(
					"最大支持5个排序字段","PrintDesignerPlugin_10","bos-print-business",new Object[0]));
		}
	}

	public static String getCustomParamDataGridId() {
		return FORM_PARAM_DATAGRIDID;
	}

	public static String getCustomParamDataSource() {
		return FORM_PARAM_DATA_SOURCE;
	}

	public static String getCustomParamSortFields() {
		return FORM_PARAM_SORT_FIELDS;
	}

	public static String getFormParamSortSettings() {
		return FORM_PARAM_SORT_SETTINGS;
	}
}
