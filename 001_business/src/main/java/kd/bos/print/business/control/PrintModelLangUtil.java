/*
 * Translates the display text of print-model XML elements through ResManager.loadKDString. The
 * element's LangConvert attribute has the form "type:scope". convert builds a key prefix from the
 * Id of the element or its nearest ancestor that has one, and uses "bos-print-" plus the resource
 * type as the resource group. It then chooses a path by object kind: JSONObjects go to the Tips,
 * Enum or LinkTips converter, JSONArrays are translated element by element, and Strings are
 * translated directly. Objects are changed in place and also returned.
 */
package kd.bos.print.business.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.StringUtils;

import org.dom4j.Element;

/**
 * 多语翻译工具类
 *
 */
public class PrintModelLangUtil {

    /** 多语转换的配置项 **/
    public static final String XML_LANG_CONVERT = "LangConvert";
    /** 多语的开关 **/
    public static final String XML_LANG = "Lang";
    /** 多语配置中不同项的分隔符 **/
    public static final String XMM_LANG_SPLIT = ";";
    /** 多语配置首个冒号后是翻译的范围 属性或列表的列编码 **/
    private static final String XMM_LANG_CONVERT_SPLIT = ":";
    /** 多语资源公用前缀 **/
    public static final String RESOURCE_PREV = "bos-print-";
    /** 全部 **/
    private static final String ALL_SCOPE = "*";

    /**
     * 多语转换
     * @param obj 转换的对象 可能为String JSONObject JSONArray
     * @param element 节点元素
     * @param resourceType 多语资源类型
     * @return 返回翻译后的值（替换后的对象）
     */
    public static Object convert(Object obj, Element element, String resourceType) {
        // A null object or element is returned unchanged, as is any element without a LangConvert
        // attribute.
        if ( obj == null || element == null ) return obj;
        String langConvert = element.attributeValue(XML_LANG_CONVERT);
        if ( langConvert == null ) return obj;
        // 解析转换的配置项
        String[] split = langConvert.split(XMM_LANG_CONVERT_SPLIT);
        // This guard is only hit when the attribute holds nothing but colons, such as "::",
        // because String.split then drops every trailing empty part and returns an empty array.
        if ( split.length < 1 ) return obj;
        // For "Enum:5" the type is "Enum" and the scope is "5"; any part after a second colon is
        // ignored.
        String convertType = split[0];
        String scope = null; //转换的范围
        if ( split.length >= 2 ) scope = split[1];
        // 获取预制的前缀
        String prev = null;
        // The search starts at the element itself and the first Id found wins. If no element up
        // the chain has one, prev stays null and the object is returned untranslated.
        Element startEle = element;
        while ( startEle != null ) {
            prev = startEle.attributeValue("Id");
            if ( prev != null ) break;
            startEle = startEle.getParent();
        }
        if ( StringUtils.isEmpty(prev) ) return obj;
        String systemType = RESOURCE_PREV + resourceType;
        // 如果需要转换的是Json对象进行如下处理
        if ( obj instanceof JSONObject ) {
            JSONObject jsonObject = (JSONObject)obj;
            // An unrecognised type leaves the object unchanged, because control falls through to
            // the final return.
            switch ( convertType ) {
                case "Tips" : return TIPS_CONVERT.langConvert(jsonObject, scope, prev, systemType);
                case "Enum" : return ENUM_CONVERT.langConvert(jsonObject, scope, prev, systemType);
                case "LinkTips" : return LINK_TIPS_CONVERT.langConvert(jsonObject, scope, prev, systemType);
            }
        } else if ( obj instanceof JSONArray ){
            // 如果是JSONArray 且未指定范围的情况下循环每个数组元素进行翻译
            JSONArray jsonArray = (JSONArray)obj;
            // Without a scope, every array element is cast to String and replaced by its
            // translation, with keys prev_Array_1, prev_Array_2 and so on (numbered from 1).
            if ( scope == null ) {
                // The counter and the prefix copy exist because a lambda can only capture
                // effectively final locals.
                AtomicInteger i = new AtomicInteger(1);
                String finalPrev = prev;
                jsonArray.replaceAll(oldV -> ResManager.loadKDString((String)oldV, finalPrev + "_Array_" + i.getAndIncrement(), systemType));
            } else {
                // With a scope, each element must be a JSONObject. Only its scope field is
                // translated, and i + 1 keeps the numbering 1-based, matching the unscoped branch.
                for ( int i = 0; i < jsonArray.size(); ++i ) {
                    JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                    String value;
                    if ( !StringUtils.isEmpty((value = jsonObject.getString(scope))) ) {
                        // The three-argument Map.replace only swaps the value when the current
                        // value still equals value.
                        jsonObject.replace(scope, value, ResManager.loadKDString(value, prev + "_Array_" + (i + 1), systemType));
                    }
                }
            }
        } else if ( obj instanceof String ){
            // For prefix "P1" and element name "Label" the key is "P1_Label_Text".
            return ResManager.loadKDString((String)obj, prev + "_" + element.getName() + "_Text", systemType);
        }
        return obj;
    }

    /**
     * Tips 内部值进行翻译
     */
    private static final JsonObjectLangConvert TIPS_CONVERT = (json, scope, prev, systemType) -> {
        // If there is no Tips sub-object, nothing is translated, not even the scope field.
        JSONObject tips = (JSONObject)json.get("Tips");
        if ( tips == null ) return json;
        String value;
        // The scope names a sibling field on the outer object, translated with key prev_scope.
        if ( scope != null && (value = (String)json.get(scope)) != null ) {
            json.replace(scope, value, ResManager.loadKDString(value, prev + "_" + scope, systemType));
        }
        // Only String values inside Tips are translated, each keyed by prev plus its own key;
        // other values are kept as they are.
        tips.replaceAll((key, oldV) -> {
            if (oldV instanceof String) return ResManager.loadKDString((String) oldV, prev + "_" + key, systemType);
            return oldV;
        });
        return json;
    };

    /**
     * Enum 的Name进行翻译
     */
    private static final JsonObjectLangConvert ENUM_CONVERT = (json, scope, prev, systemType) -> {
        JSONArray enumArray = json.getJSONArray("Enum");
        if ( enumArray == null ) return json;
        // The scope "*" translates every entry that has both a Name and a Value, keyed by
        // prev_Value.
        if ( ALL_SCOPE.equals(scope) ) {
            //全局翻译
            for ( Object o : enumArray ) {
                JSONObject enumJson = (JSONObject)o;
                String name = enumJson.getString("Name");
                String value = enumJson.getString("Value");
                if ( StringUtils.isEmpty(name) || StringUtils.isEmpty(value) ) continue;
                enumJson.replace("Name", name, ResManager.loadKDString(name, prev + "_" + value, systemType));
            }
        } else {
            //局部翻译 通过位运算来判断是否进行翻译
            int i = 1, bitIndex = Integer.parseInt(scope);
            for ( Object enumObj : enumArray ) {
                JSONObject enumJson = (JSONObject)enumObj;
                String name = enumJson.getString("Name");
                String value = enumJson.getString("Value");
                // The mask bit advances even for skipped entries, so bit positions stay tied to
                // array positions.
                if ( StringUtils.isEmpty(name) || StringUtils.isEmpty(value) ) { i = i << 1; continue; }
                if ( (bitIndex & i) > 0) enumJson.replace("Name", name, ResManager.loadKDString(name, prev + "_" + value, systemType));
                i = i << 1;
            }
        }
        return json;
    };

    /**
     * LinkTips的 content linkData title进行翻译
     */
    private static final JsonObjectLangConvert LINK_TIPS_CONVERT = (json, scope, prev, systemType) -> {
        // content and title use fixed key suffixes and are skipped when empty.
        String content = json.getString("content");
        if ( !StringUtils.isEmpty(content) ) json.replace("content", content, ResManager.loadKDString(content, prev + "_content", systemType));
        JSONArray linkData = json.getJSONArray("linkData");
        if ( linkData != null ) {
            for ( Object data : linkData ) {
                JSONObject jsonData = (JSONObject)data;
                String code, name;
                // Link entries are keyed by their code. Only a null code or name causes a skip, so
                // an empty name is still passed for translation.
                if ( (code = jsonData.getString("code")) != null && (name = jsonData.getString("name")) != null ) {
                    jsonData.replace("name", name, ResManager.loadKDString(name, prev + "_" + code, systemType));

                }
            }
        }
        String title = json.getString("title");
        if ( !StringUtils.isEmpty(title) ) json.replace("title", title, ResManager.loadKDString(title, prev + "_title", systemType));
        return json;
    };

    /**
     * All three converters share this signature and return the same object they were given, after
     * changing it.
     */
    @FunctionalInterface
    interface JsonObjectLangConvert {
        JSONObject langConvert(JSONObject json, String scope, String prev, String systemType);
    }
}
