/*
 * Finds the text format of a control's bound field inside a DataSourceInfo tree of maps.
 * getFormatType picks the data source from the control's data-source text, getMainDS and
 * getEntryDS walk the "DsType", "Key" and "Items" entries to reach it, and getFieldTextFormat with
 * findField reads "InitAttr" then "TextFormat" of the matching field. The entry and workflow
 * lookups search only the main data source's direct items.
 */
package kd.bos.print.business.metedata.transformer.convert;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.print.business.designer.datasource.DataSourceInfo;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.util.StringUtils;

public class DataSourceUtils {

    /**
     * Maps old numeric type codes to type names; an unlisted code maps to null. The map is public
     * and mutable, so a change is seen by every caller.
     */
    public final static Map<String, String> dsMapper = new HashMap<>(4);

    static {
        dsMapper.put("1", ConvertConstants.DS_TYPE_MAIN);
        dsMapper.put("2", ConvertConstants.DS_TYPE_ENTRY);
        dsMapper.put("3", ConvertConstants.DS_TYPE_SUBENTRY);
        dsMapper.put("9", ConvertConstants.DS_TYPE_REF);
    }

    /**
     * 根据旧版数据源获取当前控件绑定字段的格式
     *
     * @param dataSourceInfo
     * @param source
     * @return
     */
    public static String getFormatType(DataSourceInfo dataSourceInfo, BaseControl source) {

        if(ConversionUtils.isJSONValid(source.getDataSource())){

            JSONObject jsonObject = JSON.parseObject(source.getDataSource());
            String ds = jsonObject.getString("key");
            // Only Main and Entry are searched: type "3" maps to Subentry and "9" to Ref, and
            // those, like unknown codes, give null below.
            String dsType = dsMapper.get(jsonObject.getString("type"));

            if (source.getBindField() != null && StringUtils.isNotEmpty(source.getBindField())) {
                if (ConvertConstants.DS_TYPE_MAIN.equals(dsType)) {
                    Map map = getMainDS(dataSourceInfo);

                    return getFieldTextFormat(map,source);
                } else if (ConvertConstants.DS_TYPE_ENTRY.equals(dsType)) {
                    Map map = getEntryDS(dataSourceInfo, ds);

                    return getFieldTextFormat(map,source);
                } else {
                    return null;
                }

            } else {
                return null;
            }

        }else{

            // Non-JSON data-source text is taken as a key: if it equals the main source's "Key"
            // the main source is searched, otherwise it is treated as an entry key.
            Map map = getMainDS(dataSourceInfo);
            // With no main source, getMainDS returns an empty map, get("Key") is null and this
            // call throws NullPointerException.
            if(map.get("Key").equals(source.getDataSource())){

                return getFieldTextFormat(map,source);
            }else{

                // An unknown entry key makes getEntryDS throw KDBizException rather than return
                // null.
                Map entryMap = getEntryDS(dataSourceInfo,source.getDataSource());

                return getFieldTextFormat(entryMap,source);
            }
        }
    }


    public static String getFieldTextFormat(Map map,BaseControl source){
        Map field = findField((List<Map>)map.get("Items"),source.getBindField());
        // A field that is not found comes back as an empty map, so getOrDefault yields an empty
        // map and the result is null rather than an exception.
        Map fieldMap =(Map) field.getOrDefault("InitAttr", Collections.emptyMap());
        return (String) fieldMap.get("TextFormat");
    }
    /**
     * 在map列表中查找field
     *
     * @param list
     * @param field
     * @return
     */
    public static Map findField(List<Map> list, String field) {

        for (Map map : list) {

            // First match wins; each item needs a non-null "Key" or equals throws.
            if (map.get("Key").equals(field)) {

                return map;
            }
        }

        return Collections.emptyMap();
    }


    /**
     * 获取主单数据源
     *
     * @param dataSourceInfo
     * @return
     */
    public static Map getMainDS(DataSourceInfo dataSourceInfo) {

        List<HashMap> list = dataSourceInfo.getDataSource();
        for (HashMap map : list) {

            // Only items whose "DsType" is a DsType object are checked; other values, such as the
            // String on workflow items, are skipped. Returns the first with code "Main", or an
            // empty map.
            if (map.get("DsType") instanceof DsType) {
                DsType dsType = (DsType) map.get("DsType");
                if (ConvertConstants.DS_TYPE_MAIN.equals(dsType.getCode())) {
                    return map;
                }
            }
        }
        return Collections.emptyMap();
    }


    /**
     * 获取分录数据源
     *
     * @param dataSourceInfo
     * @param entryKey       分录key
     * @return 分录数据源
     */
    public static Map getEntryDS(DataSourceInfo dataSourceInfo, String entryKey) {

        Map mainMap = getMainDS(dataSourceInfo);

        List<HashMap> items = (List<HashMap>) mainMap.get("Items");
        for (HashMap map : items) {
            if (map.get("DsType") instanceof DsType) {
                DsType dsType = (DsType) map.get("DsType");
                // Needs both the key and the Entry code, so a subentry with the same key does not
                // match; a miss throws KDBizException with a localized message naming the key.
                if (map.get("Key").equals(entryKey) && ConvertConstants.DS_TYPE_ENTRY.equals(dsType.getCode())) {
                    return map;
                }
            }
        }

        throw new KDBizException(String.format(ResManager.loadKDString("分录数据:%s没有找到","DataSourceUtils_0","bos-print-business"),entryKey));
    }

    /**
     * 获取分录数据源
     *
     * @param dataSourceInfo
     * @param entryKey       分录key
     * @param entryType      分录类型
     * @return 分录数据源
     */
    public static Map getEntryDS(DataSourceInfo dataSourceInfo, String entryKey,String entryType) {

        Map mainMap = getMainDS(dataSourceInfo);

        List<HashMap> items = (List<HashMap>) mainMap.get("Items");
        for (HashMap map : items) {
            if (map.get("DsType") instanceof DsType) {
                DsType dsType = (DsType) map.get("DsType");
                // Same search, but the code is compared with entryType, e.g. "Subentry", and a
                // miss returns null instead of throwing.
                if (map.get("Key").equals(entryKey) && entryType.equals(dsType.getCode())) {
                    return map;
                }
            }
        }
        return null;
    }


    /**
     * 获取工作流数据源的第一行
     *
     * @param dataSourceInfo
     * @return 工作流数据源首行
     */
    public static Map getWorkDS(DataSourceInfo dataSourceInfo) {

        Map mainMap = getMainDS(dataSourceInfo);

        List<HashMap> items = (List<HashMap>) mainMap.get("Items");
        for (HashMap map : items) {
            // Workflow items hold their type as a plain String, hence the String check; only the
            // first row of that item's "Items" is returned, and an empty list makes get(0) throw.
            if (map.get("DsType") instanceof String) {
                String dsType = (String) map.get("DsType");
                if ("Workflow".equals(dsType)) {
                    List<Map> list = (List<Map>) map.get("Items");
                    return list.get(0);
                }
            }
        }

        return null;
    }
}
