/*
 * Converts a designer grid into a DataGrid. The ctx-based convert creates the target and delegates
 * to the three-argument convert. That method runs the inherited layout-grid conversion, adjusts
 * the bottom border when ctx reports no statistic row, copies detail-row print settings, resolves
 * the data-source binding, and finally sets the row flags. Any exception thrown while binding the
 * data source is logged and recorded as a manual-fix error, so the remaining steps still run. ctx
 * must supply "hasStatRow"+key and "dataSourceInfo". Depending on the binding form, it may also
 * need "refDS"+key and "dataBaseInfo".
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.BaseGrid;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.business.designer.datasource.DataSourceInfo;
import kd.bos.print.business.metedata.transformer.convert.ConversionException;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.DataSourceUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.support.BaseDsControlConverter;

public class DataGridConverter<S extends BaseGrid, T extends DataGrid>
		extends LayoutGridConverter<S, T> {
	private static final Log log = LogFactory.getLog(DataGridConverter.class);
	
	/**
	 * Maps the "type" code from a JSON data-source description to the kind that selects a branch
	 * in setDataSource. A code missing from this map yields null and falls through to the
	 * entry-style branch.
	 */
	public static final Map<String, String> dsMappers = new HashMap<>(4);

	static {
	    dsMappers.put("1", "Main");
	    dsMappers.put("2", "Entry");
	    dsMappers.put("3", "Subentry");
	    dsMappers.put("9", "Ref");
	    dsMappers.put("5", "Custom");

	}
	
	@Override
	public Map<String, String> getConvertPairType() {
		Map<String, String> convertPair = new HashMap<>(2);
		convertPair.put("sourceType", kd.bos.metadata.print.control.DataGrid.class.getName());
		convertPair.put("targetType", DataGrid.class.getName());
		return convertPair;
	}

	@Override
	public String getControlType() {
		return "DataGrid";
	}

	@Override
	public ConvertResult<T> convert(S source, Map ctx) {
	    ConvertResult<T> convertResult = new ConvertResult<>();
	    convertResult.setTarget(new DataGrid());
	    convert(source, convertResult, ctx);
	    return convertResult;
	}

	public ConvertResult<T> convert(S source, ConvertResult<T> convertResult, Map ctx) {
		super.convert(source, convertResult);
		// The Boolean for "hasStatRow" plus the grid key must be present in ctx, because unboxing
		// a missing value would fail before any conversion step runs.
		boolean hasStatRow = (Boolean) ctx.get("hasStatRow" + source.getKey());
		DataGrid target = convertResult.getTarget();
		if (!hasStatRow) {
			LocaleValue<Border> borderLocaleValue = target.getBorder();
			Border border = borderLocaleValue.getLocaleValue();
	        border.getWidth().setBottom(0.5); // 没有统计行时底部边框设置为0.5
	    }
	    // Must run before setAutoAdjustHeight. This step sets notBlankRow from the detail rows,
	    // and the later step can only raise it to true.
	    setDataConfig(source, target);
	    try {
	        setDataSource(source, target, ctx); // 设置数据源
	    } catch (Exception ex) {
	        log.error(ex);
	        convertResult.addError(new ConversionException(source.toString(), ResManager.loadKDString("数据表格数据源",
	                "DataGridConverter_1", "bos-print-business", new Object[0]), "manual", ResManager.loadKDString("需在新模板中重新绑定数据源",
	                "DataGridConverter_2", "bos-print-business", new Object[0]), ResManager.loadKDString("数据表格数据源转换失败",
	                "DataGridConverter_3", "bos-print-business", new Object[0]), 1));
	    }
	    setAutoAdjustHeight(source, target);
	    return convertResult;
	}
	
	/**
	 * Handles two binding forms. In the JSON form, Main keeps the key as is; Ref keeps the key and
	 * takes its text from the main source of ctx "refDS"+key; Custom keeps the key and takes its
	 * text from "name". Every other type is prefixed with the main source key, so main key "bill"
	 * with key "entry1" becomes "bill.entry1". In the plain-string form, the value is prefixed
	 * with ctx "dataBaseInfo", and its text comes from an Entry lookup, then a Subentry lookup.
	 */
	private void setDataSource(S source, DataGrid target, Map ctx) {
	    DataSourceInfo dataSourceInfo = (DataSourceInfo) ctx.get("dataSourceInfo");
	    List dlist = dataSourceInfo.getDataSource();
	    // The main data source is looked up once here. Its Key is used by the entry branch and its
	    // Name by the approval-line label.
	    Map mainDS = BaseDsControlConverter.find("DsType", "Main", dlist);
	    if (source.getDataSource() != null) {
	        if (ConversionUtils.isJSONValid(source.getDataSource())) {
	            JSONObject jsonObject = JSON.parseObject(source.getDataSource());
	            String ds = jsonObject.getString("key");
	            String dsType = dsMappers.get(jsonObject.getString("type"));
	            if ("Main".equals(dsType)) {
	                target.setDataSource(ds);
	            } else if ("Ref".equals(dsType)) {
	                DataSourceInfo refDataSourceInfo = (DataSourceInfo) ctx.get("refDS" + ds);
	                target.setDataSource(ds);
	                Map entryMap = DataSourceUtils.getMainDS(refDataSourceInfo);
	                String entryName = (String) entryMap.get("Name");
	                target.setDataSourceText(entryName);
	            } else if ("Custom".equals(dsType)) {
	                target.setDataSource(ds);
	                target.setDataSourceText(jsonObject.getString("name"));
	            } else {
	                String mainds = (String) mainDS.get("Key");
	                ds = mainds + "." + jsonObject.getString("key");
	                target.setDataSource(ds);
	                Map entryMap = DataSourceUtils.getEntryDS(dataSourceInfo, jsonObject.getString("key"), dsType);
	                if (entryMap != null) {
	                    String entryName = (String) entryMap.get("Name");
	                    target.setDataSourceText(entryName);
	                }
	            }
	        } else {
	            String ds = source.getDataSource();
	            String numberById = (String) ctx.get("dataBaseInfo");
	            ds = numberById + "." + ds;
	            String mainDsName = (String) mainDS.get("Name");
	            Map entryMap = DataSourceUtils.getEntryDS(dataSourceInfo, source.getDataSource(), "Entry");
	            if (entryMap == null) {
	                entryMap = DataSourceUtils.getEntryDS(dataSourceInfo, source.getDataSource(), "Subentry");
	            }
	            if (entryMap != null) {
	                String entryName = (String) entryMap.get("Name");
	                target.setDataSourceText(entryName);
	            } else if ("workflow.approveline".equals(source.getDataSource())) {
	                target.setDataSourceText(String.format(ResManager.loadKDString("%s.工作流.审批路线",
	                        "DataGridConverter_0", "bos-print-business", new Object[0]), mainDsName));
	            }
	            target.setDataSource(ds);
	        }
	        
	    } else {
	        // This exception is caught in convert and becomes the manual rebinding error. Other
	        // BaseGrid subtypes without a data source simply keep no binding.
	        if (source instanceof kd.bos.metadata.print.control.DataGrid) {
	            throw new KDBizException("error datagrid datasource is null");
	        }
	    }
	}
	
	/**
	 * Scans the DataRow children. notBlankRow becomes true if any row is not blank.
	 * autoAdjustHeight is copied from the Detail rows, with the last one winning.
	 * normalRowEveryPage is true when any Normal row is displayed on every page.
	 */
	private void setAutoAdjustHeight(S source, DataGrid target) {
	    List<BaseControl<?>> baseControls = source.get();
	    boolean normalRowEveryPage = false;
	    for (BaseControl control : baseControls) {
	        if (control instanceof DataRow) {
	            DataRow dataRow = (DataRow) control;
	            if (dataRow.isNotBlankRow()) {
	                target.setNotBlankRow(true);
	            }
	            if ("Detail".equals(dataRow.getRowType())) {
	                target.setAutoAdjustHeight(dataRow.isAutoAdjustHeight());
	            } else if("Normal".equals(dataRow.getRowType()) && dataRow.isDisplayEveryPage()){
	                normalRowEveryPage = true;
	            }
            }
        }
        target.setNormalRowEveryPage(normalRowEveryPage);
	}
	
	/**
	 * For each Detail row, notBlankRow is copied, so the last Detail row wins. A "template" print
	 * type fixes the row count per page to that row's repeat times.
	 */
	private void setDataConfig(S source, DataGrid target) {
	    List<BaseControl<?>> controls = source.get();
	    for (BaseControl control : controls) {
	        if (control instanceof DataRow && "Detail".equals(((DataRow) control).getRowType())) {
	            
	            DataRow dataRow = (DataRow) control;
	            target.setNotBlankRow(dataRow.isNotBlankRow());
	            if ("template".equals(dataRow.getPrintType())) {
	                target.setFixedRowAtPage(true);
	                target.setFixedRowCount(dataRow.getRepeatTimes());
	            }
	        }
	    }
	    
	}
}
