/*
 * Converts the data-source binding of a print control into the target control's data source,
 * data-source type, bind field and bind text. dsConvert is the entry point: data grids are
 * resolved directly, controls with a data source go through dsHandler, and the rest go through
 * textHandler, which ends in dsConvertByText. Every path reads the DataSourceInfo stored under
 * "dataSourceInfo" in ctx. Several paths also read the "dataBaseInfo" prefix and the
 * "refDS"-prefixed entries from ctx. The two static lookup tables are filled once, when the class
 * loads.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.DataGrid;
import kd.bos.metadata.print.control.Image;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.business.designer.datasource.DataSourceInfo;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.ConvertConstants;
import kd.bos.print.business.metedata.transformer.convert.DataSourceUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;

public abstract class BaseDsControlConverter<S extends BaseControl, T extends BaseDsControl> extends BaseControlConverter<S, T> {

    /**
     * Maps the numeric "type" code of a JSON data source to a data-source type name, e.g. "2" to
     * "Entry". Codes not listed, such as "4", map to null, and setDataSourceByJson handles that
     * case by checking the raw code.
     */
    public static final Map<String, String> dsMapper = new HashMap<>(4);

    /**
     * Maps a system-field bind-text expression to its localized display label. dsConvertByText
     * looks up the source bind text here to decide whether a control is a system field.
     */
    private static final Map<String, String> sysDsMap = new HashMap<>(7);

    static {
        dsMapper.put("1", "Main");
        dsMapper.put("2", "Entry");
        dsMapper.put("3", "Subentry");
        dsMapper.put("9", "Ref");
        dsMapper.put("5", "Custom");

        sysDsMap.put("=getPageNumber()", getCurrentPageLabel());
        sysDsMap.put("=getPageTotal()", getPageTotalLabel());
        // The two combined page-count keys are themselves localized expressions, so they are
        // loaded from the resource bundle rather than written as literals.
        sysDsMap.put(getPageSlashTotalExpr(), getPageSlashTotalLabel());
        sysDsMap.put(getPageOfTotalExpr(), getPageOfTotalLabel());
        sysDsMap.put("=now()", getPrintTimeLabel());
        sysDsMap.put("=getUserName()", getPrintUserLabel());
        sysDsMap.put("=getRowNumber(0)", getRowNumberLabel());
    }

    private static String getCurrentPageLabel() {
        return ResManager.loadKDString("当前页码", "SystemDsBuilder_3", "bos-print-business");
    }

    private static String getPageTotalLabel() {
        return ResManager.loadKDString("总页码", "SystemDsBuilder_4", "bos-print-business");
    }

    private static String getPageSlashTotalLabel() {
        return ResManager.loadKDString("页码：第X/Y页", "SystemDsBuilder_5", "bos-print-business");
    }

    private static String getPageOfTotalLabel() {
        return ResManager.loadKDString("页码：第X页，共Y页", "SystemDsBuilder_6", "bos-print-business");
    }

    private static String getPrintTimeLabel() {
        return ResManager.loadKDString("打印时间", "SystemDsBuilder_7", "bos-print-business");
    }

    private static String getPrintUserLabel() {
        return ResManager.loadKDString("打印人", "SystemDsBuilder_8", "bos-print-business");
    }

    private static String getRowNumberLabel() {
        return ResManager.loadKDString("数据行行号", "SystemDsBuilder_9", "bos-print-business");
    }

    private static String getPageSlashTotalExpr() {
        return ResManager.loadKDString("=\"第\" + getPageNumber() + \"/\" + getPageTotal() + \"页\"", "SystemDsBuilder_1", "bos-print-business");
    }

    private static String getPageOfTotalExpr() {
        return ResManager.loadKDString("=\"第\" + getPageNumber() + \"页，共\" + getPageTotal() + \"页\"", "SystemDsBuilder_2", "bos-print-business");
    }

    /**
     * Dispatches by control kind. An Image whose target already has a bind field keeps that field
     * and only gets an empty data source. A DataGrid reads its data source directly: a JSON value
     * such as {"key":"entryentity","type":"2"} gives data source "<main key>.entryentity", a
     * "Main" type keeps the key as it is, and a non-JSON value is copied unchanged. Other controls
     * go to dsHandler when they have a data source and to textHandler otherwise.
     */
    protected ConvertResult<T> dsConvert(S source, ConvertResult<T> convertResult, Map ctx) {
        BaseDsControl target = convertResult.getTarget();
        if (source instanceof Image && convertResult.getTarget().getBindField() != null) {
            target.setDataSource("");
            return convertResult;
        }
        if (source instanceof DataGrid) {
            DataSourceInfo dataSourceInfo = (DataSourceInfo) ctx.get("dataSourceInfo");
            List<Map> dlist = dataSourceInfo.getDataSource();
            Map mainDS = find("DsType", "Main", dlist);
            if (source.getDataSource() != null) {
                if (ConversionUtils.isJSONValid(source.getDataSource())) {
                    JSONObject jsonObject = JSON.parseObject(source.getDataSource());
                    String ds = jsonObject.getString("key");
                    String dsType = dsMapper.get(jsonObject.getString("type"));
                    if ("Main".equals(dsType)) {
                        target.setDataSource(ds);
                    } else {
                        String mainds = (String) mainDS.get("Key");
                        ds = mainds + "." + jsonObject.getString("key");
                        target.setDataSource(ds);
                        // When the key names a known data source of that type, its display name
                        // becomes the bind text; otherwise the bind text is left as it was.
                        Map entryMap = DataSourceUtils.getEntryDS(dataSourceInfo, jsonObject.getString("key"), dsType);
                        if (entryMap != null) {
                            String entryName = (String) entryMap.get("Name");
                            target.setBindText(new LocaleValue(entryName));
                        }
                    }
                } else {
                    String ds = source.getDataSource();
                    target.setDataSource(ds);
                }
            } else {
                if (source instanceof DataGrid) {
                    // A data grid without a data source cannot be converted, so conversion stops
                    // with a business exception.
                    throw new KDBizException("error datagrid datasource is null");
                }
            }
        } else if (source.getDataSource() != null) {
            dsHandler(source, convertResult, ctx);
        } else {
            textHandler(source, convertResult, ctx);
        }
        return convertResult;
    }

    /**
     * Returns the item whose DsType value is a DsType with the given code. The loop does not stop
     * at a match, so the last matching item wins. It returns null when nothing matches and an
     * empty map if iteration throws.
     */
    private Map findDsType(List<Map> items, String typeCode) {
        Map dsTypeMap = null;
        try {
            for (Map map : items) {
                Object value = map.get("DsType");
                if (value instanceof DsType) {
                    DsType dsType = (DsType) value;
                    if (typeCode.equals(dsType.getCode())) {
                        dsTypeMap = map;
                    }
                }
            }
        } catch (Exception e) {
            return Collections.emptyMap();
        }
        return dsTypeMap;
    }

    /**
     * 重新获取字段绑定值
     */
    private void getNewBindField(T target, String field, Map ctx) {
        DataSourceInfo dataSourceInfo = (DataSourceInfo) ctx.get("dataSourceInfo");
        List<Map> dlist = dataSourceInfo.getDataSource();
        Map main = findDsType(dlist, "Main");
        if (null == main) {
            return;
        }
        Object mainValue = main.get("Items");
        if (mainValue == null) {
            return;
        }
        List<Map> items = (List<Map>) mainValue;
        Map map = find("Key", field, items);
        target.setBindField(field);
        if (map == null || map.isEmpty()) {
            target.setDsType(DsType.Entry.getCode());
        } else {
            target.setDsType(DsType.Main.getCode());
        }
    }

    /**
     * 处理带数据源的控件绑定
     */
    private void dsHandler(S source, ConvertResult<T> convertResult, Map ctx) {
        T target = convertResult.getTarget();
        String bindType = source.getBindType();
        if ("combination".equals(bindType)) {
            target.setBindText(new LocaleValue(ResManager.loadKDString("暂不支持组合", "BaseDsControlConverter_0", "bos-print-business")));
            return;
        }
        if ("custom".equals(bindType)) {
            target.setBindText(new LocaleValue(ResManager.loadKDString("暂不支持自定义", "BaseDsControlConverter_1", "bos-print-business")));
            return;
        }
        if (ConversionUtils.isJSONValid(source.getDataSource())) {
            if ("field".equals(bindType) && source.getBindField() != null) {
                setDataSourceByJson(source, target, ctx);
            } else {
                dsConvertByText(source, target);
            }
        } else if (source.getBindField() != null) {
            // 先转换成主数据源为兜底选项
            target.setDsType("Main");
            String ds = source.getDataSource();
            // setDsBindText may replace the Main default with Entry or Subentry and fills in the
            // data source and bind text; the branches below can still override these.
            setDsBindText(source, target, ctx);
            // The workflow approval line is a special key that is rebound under the main data
            // source. For example, main key "bill" gives data source "bill.workflow.approveline"
            // and dsType "Approveline", and the bind text is the localized path pattern filled
            // with "=$" plus the main name and then the field's Name.
            if ("workflow.approveline".equals(ds)) {
                DataSourceInfo dataSourceInfo = (DataSourceInfo) ctx.get("dataSourceInfo");
                Map map = DataSourceUtils.getWorkDS(dataSourceInfo);
                if (map == null) {
                    target.setBindText(new LocaleValue(ResManager.loadKDString("工作流没有数据", "BaseDsControlConverter_2", "bos-print-business")));
                } else {
                    List<Map> dlist = dataSourceInfo.getDataSource();
                    Map mainDS = null;
                    mainDS = find("DsType", "Main", dlist);
                    target.setDsType("Approveline");
                    List<Map> list = (List<Map>) map.get("Items");
                    Map field = DataSourceUtils.findField(list, source.getBindField());
                    String mainds = (String) mainDS.get("Key");
                    String name = String.format(ResManager.loadKDString("%1$s.工作流.审批线路.%2$s", "BaseDsControlConverter_5", "bos-print-business"), "=$" + mainDS.get("Name"), field.get("Name"));
                    target.setBindField(source.getBindField());
                    target.setDataSource(mainds + ".workflow.approveline");
                    target.setBindText(new LocaleValue(name));
                }
            } else {
                // A plain field name is looked up in the main data source by getNewBindField,
                // which runs after setDsBindText and so sets the final dsType. A dotted path is
                // kept as the bind field without any lookup.
                if (!source.getBindField().contains(".")) {
                    getNewBindField(target, source.getBindField(), ctx);
                } else {
                    target.setBindField(source.getBindField());
                }
            }
        } else {
            dsConvertByText(source, target);
        }
    }

    /**
     * 根据bindText转换内容兜底处理
     */
    private void textHandler(S source, ConvertResult<T> convertResult, Map ctx) {
        T target = convertResult.getTarget();
        target.setBindText(ConversionUtils.getNameByLocaleString(Optional.ofNullable(source.getBindText())
                .orElse(ConvertConstants.LOCALE_STRING_BLANK)));
        dsConvertByText(source, target);
    }

    /**
     * 系统字段转换
     *
     * @param viewText 替换控件的字段名称
     */
    private void dsConvertBySysField(S source, T target, String viewText) {
        target.setDataSource("$DsKey=[System]");
        LocaleValue<String> bindText = new LocaleValue(String.format(ResManager.loadKDString("=$系统字段.%s", "BaseDsControlConverter_6", "bos-print-business"), viewText));
        target.setBindText(bindText);
        target.setDsType("Sys");

        // 将=getRowNumber(0)转换成=getRowNumber()
        String bindField;
        // Only reached when the source bind text is non-null, because dsConvertByText checks this
        // before calling.
        if ("=getRowNumber(0)".equals(bindField = source.getBindText().getLocaleValue())) {
            target.setBindField("=getRowNumber()");
        } else {
            target.setBindField(bindField);
        }
        if (target instanceof Text) {
            Text text = (Text) target;
            text.setViewText("=$" + viewText);
            if ("=now()".equals(bindField)) {
                text.setTextFormat("Date");
                text.setTimeFormat("-");
                text.setDateFormat("-");
            } else if ("=getUserName()".equals(bindField)) {
                text.setTextFormat("Text");
            } else {
                text.setTextFormat("Number");
                text.setPrecision(-1);
                text.setNegativeType("-");
            }
        }
    }

    /**
     * 从json格式的dataSource字段获取数据源key和数据源类型，把控件转换成数据源字段
     */
    private void setDataSourceByJson(S source, T target, Map ctx) {
        DataSourceInfo dataSourceInfo = (DataSourceInfo) ctx.get("dataSourceInfo");
        target.setBindField(source.getBindField());
        String bindText = "=$" + source.getName().getLocaleValue();
        target.setBindText(new LocaleValue(bindText));
        JSONObject jsonObject = JSON.parseObject(source.getDataSource());
        String ds = jsonObject.getString("key");
        String dsType = dsMapper.get(jsonObject.getString("type"));

        List<Map> dlist = dataSourceInfo.getDataSource();
        Map mainDS = null;
        mainDS = find("DsType", "Main", dlist);
        // When no Main data source is found, the Report data source supplies the name and key
        // prefix used below.
        if (mainDS == null || mainDS.size() == 0) {
            mainDS = find("DsType", "Report", dlist);
        }
        target.setDsType(dsType);
        target.setDataSource(ds);
        // Entry and Subentry keys are prefixed with the ctx value "dataBaseInfo". With prefix
        // "bill" and key "entryentity", the data source becomes "bill.entryentity" and the bind
        // text becomes "=$<main name>.<entry name>.<control name>".
        if ("Entry".equals(dsType) || "Subentry".equals(dsType)) {
            ds = getDS(ds, ctx);
            target.setDataSource(ds);
            Map entry = DataSourceUtils.getEntryDS(dataSourceInfo, jsonObject.getString("key"), dsType);
            if (entry != null) {
                String entryBindText = "=$" + mainDS.get("Name") + "." + entry.get("Name") + "." + source.getName().getLocaleValue();
                target.setBindText(new LocaleValue(entryBindText));
            }
        } else {
            // Type code "4" is not in dsMapper, so dsType is null here and the case is recognised
            // by the raw code instead. Without a workflow data source the binding is cleared and a
            // localized notice is shown; otherwise the field is bound under "<main
            // key>.workflow.approveline".
            if ("4".equals(jsonObject.getString("type"))) {
                Map workDs = DataSourceUtils.getWorkDS(dataSourceInfo);
                if (workDs == null) {
                    target.setBindText(new LocaleValue(ResManager.loadKDString("本模板不支持工作流", "BaseDsControlConverter_4", "bos-print-business")));
                    target.setDataSource("");
                    target.setBindField("");
                } else {
                    String mainds = (String) mainDS.get("Key");
                    target.setDataSource(mainds + ".workflow.approveline");
                    target.setDsType("Approveline");
                }
            } else if ("Ref".equals(dsType)) {
                // Referenced data sources are looked up in ctx under "refDS" plus the key. When
                // none is found, the field, bind text, dsType and data source are all set to null,
                // so the control ends up unbound.
                DataSourceInfo refDataSourceInfo = (DataSourceInfo) ctx.get("refDS" + ds);
                if (refDataSourceInfo != null) {
                    target.setDataSource(ds);
                    Map entryMap = DataSourceUtils.getMainDS(refDataSourceInfo);
                    String entryName = (String) entryMap.get("Name");
                    bindText = "=$" + entryName + "." + source.getName().getLocaleValue();
                    target.setBindText(new LocaleValue(bindText));
                } else {
                    target.setBindField(null);
                    target.setBindText(null);
                    target.setDsType(null);
                    target.setDataSource(null);
                }
            } else {
                // Custom data sources take their display name from the JSON "name" value; all
                // remaining types, Main included, use the main data source's Name.
                if ("Custom".equals(dsType)) {
                    bindText = "=$" + jsonObject.get("name") + "." + source.getName().getLocaleValue();
                    target.setBindText(new LocaleValue(bindText));
                } else {
                    bindText = "=$" + mainDS.get("Name") + "." + source.getName().getLocaleValue();
                    target.setBindText(new LocaleValue(bindText));
                }
            }
        }

    }

    /**
     * 用ctx中的dataBaseInfo作为前缀拼接数据源标识
     */
    private String getDS(String ds, Map ctx) {
        String numberById = (String) ctx.get("dataBaseInfo");
        ds = numberById + "." + ds;
        return ds;
    }

    /**
     * 数据源类型少的错误数据转换
     */
    private void dsConvertByText(S source, T target) {
        target.setDsType("");
        target.setDataSource("");
        target.setBindField("");
        LocaleString bindText = Optional.ofNullable(source.getBindText()).orElse(ConvertConstants.LOCALE_STRING_BLANK);
        target.setBindText(ConversionUtils.getNameByLocaleString(bindText));
        String viewText;
        if (source.getBindText() != null && (viewText = sysDsMap.get(source.getBindText().getLocaleValue())) != null) {
            dsConvertBySysField(source, target, viewText);
        }
    }

    /**
     * 少数特殊情况的兜底动作！
     */
    private void setDsBindText(S source, T target, Map ctx) {
        DataSourceInfo dataSourceInfo = (DataSourceInfo) ctx.get("dataSourceInfo");
        List<Map> dlist = dataSourceInfo.getDataSource();
        Map mainDS = find("DsType", "Main", dlist);
        String ds = source.getDataSource();
        String mainDsName = (String) mainDS.get("Name");
        StringBuilder fieldName = new StringBuilder("=$").append(mainDsName).append(".");
        if (ds.equals((String) mainDS.get("Key"))) {
            target.setDataSource(ds);
            target.setBindField(source.getBindField());
            if (!source.getBindField().contains(".")) {
                Map fmap = DataSourceUtils.findField((List<Map>) mainDS.get("Items"), source.getBindField());
                String fName = (String) fmap.get("Name");
                fieldName.append(fName);
            } else {
                fieldName.append(source.getName().toString());
            }
            target.setBindText(new LocaleValue(fieldName.toString()));
            target.setDsType("Main");
        } else {
            String numberById = (String) ctx.get("dataBaseInfo");
            ds = numberById + "." + ds;
            target.setDataSource(ds);
            String entryName = null;
            Map entryMap = DataSourceUtils.getEntryDS(dataSourceInfo, source.getDataSource(), "Entry");
            if (entryMap == null) {
                entryMap = DataSourceUtils.getEntryDS(dataSourceInfo, source.getDataSource(), "Subentry");
                // dsType becomes Subentry even when neither lookup finds the key; in that case the
                // prefixed data source is kept and the bind field and bind text are left
                // unchanged.
                target.setDsType("Subentry");
                if (entryMap != null) {
                    entryName = (String) entryMap.get("Name");
                }
            } else {
                entryName = (String) entryMap.get("Name");
                target.setDsType("Entry");
            }
            if (entryMap != null) {
                fieldName.append(entryName).append(".");
                if (!source.getBindField().contains(".")) {
                    Map fmap = DataSourceUtils.findField((List<Map>) entryMap.get("Items"), source.getBindField());
                    String fName = (String) fmap.get("Name");
                    fieldName.append(fName);
                } else {
                    fieldName.append(source.getName().toString());
                }
                target.setBindText(new LocaleValue(fieldName.toString()));
                target.setBindField(source.getBindField());
            }
        }
    }

    /**
     * 根据字段值从list集合中查找map
     */
    public static Map find(String k, String v, List<Map> items) {
        Optional<Map> item = items.stream().filter(s -> v.equals(s.get(k).toString())).findFirst();
        try {
            return item.get();
        } catch (Exception e) {
            return Collections.emptyMap();
        }
    }

    @Override
    public String getControlType() {
        return null;
    }

}
