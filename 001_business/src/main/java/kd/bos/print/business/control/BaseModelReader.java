/*
 * Turns XML elements from classpath resources into nested Maps and Lists that describe a print
 * design model. Attributes become map entries: the exact strings "true" and "false" become
 * Booleans, and attributes listed in Lang are resolved through ResManager. Each child element
 * becomes an entry keyed by its tag name, with a value chosen by its DataType attribute.
 * Subclasses override read(Element) and combine elementToObject, elementAttributeToObj and
 * getElementData to build their part of the model. readCommonProp loads every property group of
 * /control/CommonProperties.xml into a static cache, once per request language, and returns a deep
 * copy.
 */
package kd.bos.print.business.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class BaseModelReader {
    /**
     * Created lazily on first use, then reused by this instance for every document it parses.
     */
    private SAXReader saxReader;
    /**
     * Keyed by language plus group Id, e.g. "zh_CN" + "Font" gives "zh_CNFont". The map is static,
     * so all readers and threads share it.
     */
    private static Map<String, List<Map>> propertiesCache = new ConcurrentHashMap<>();

    private SAXReader getSaxReader() {
        if (saxReader == null) {
            saxReader = new SAXReader();
            try {
                // DOCTYPE declarations and external entities are turned off. If the parser rejects
                // a feature, the SAXException is swallowed and the reader is used without that
                // setting.
                saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
        }
        return saxReader;
    }

    /**
     * Returns null here. Subclasses that PrintDesignModelReader dispatches to override this to
     * turn their element into a model value.
     */
    protected Object read(Element element) throws Exception {
        return null;
    }

    protected Document getDocument(InputStream in) throws DocumentException {
        SAXReader reader = getSaxReader();
        return reader.read(in);
    }

    /**
     * Child-tag entries are added after the attributes, so a child element named like an attribute
     * replaces that attribute's value.
     */
    protected Map elementToObject(Element element, String modelType) {
        Map obj = elementAttributeToObj(element, modelType);
        obj.putAll(elementTagToObj(element, modelType));
        return obj;
    }

    /**
     * Lang lists attribute names separated by ';' and Id gives the resource key prefix. For
     * example, Id="Width" Lang="Name" loads Name under key "Width_Name" from group "bos-print-" +
     * modelType. With no Id the key would be "_Name".
     */
    protected Map elementAttributeToObj(Element categoryEl, String modelType) {
        //处理属性
        List<Attribute> attributes = categoryEl.attributes();
        Map node = new HashMap<>(attributes.size());
        Attribute langAttr = categoryEl.attribute("Lang");
        String[] language = null;
        if (langAttr != null && langAttr.getValue() != null) {
            language = langAttr.getValue().split(";");
        }
        Attribute idAttr = categoryEl.attribute("Id");
        String prefix = "";
        if (idAttr != null && idAttr.getValue() != null) {
            prefix = idAttr.getValue();
        }

        for (Attribute attribute : attributes) {
            String key = attribute.getName();
            String value = attribute.getValue();

            //排除不需要的
            if ("Desc".equals(key) || "Lang".equals(key) || "LangConvert".equals(key)) {
                continue;
            }
            //设置成boolean对象
            if ("true".equals(value) || "false".equals(value)) {
                node.put(key, Boolean.parseBoolean(value));
                continue;
            }

            if (null != language && ArrayUtils.contains(language, key)) {
                node.put(key, ResManager.loadKDString(value, prefix + "_" + key, "bos-print-" + modelType));
            } else {
                node.put(key, value);
            }
        }
        return node;
    }

    /**
     * HashMap.put overwrites, so when several children share a tag name only the last one is kept.
     */
    protected Map elementTagToObj(Element categoryEl, String modelType) {
        Map node = new HashMap();
        Iterator<Element> iterator = categoryEl.elementIterator();
        while (iterator.hasNext()) {
            Element next = iterator.next();
            node.put(next.getName(), getElementData(next, modelType));
        }
        return node;
    }

    /**
     * Function calls DesignModelFunction with the Method attribute, Array and JSON parse the
     * element text with fastjson, and anything else (including no DataType) keeps the raw text.
     * Every branch except Function then passes through PrintModelLangUtil.convert.
     */
    protected Object getElementData(Element element, String modelType) {
        String dataType = element.attributeValue("DataType");
        if ("Function".equals(dataType)) {
            String method = element.attributeValue("Method");
            return DesignModelFunction.executeMethod(method);
        } else if ("Array".equals(dataType)) {
            JSONArray jsonArray = (JSONArray) JSONArray.parse(element.getText());
            return PrintModelLangUtil.convert(jsonArray, element, modelType);
        } else if ("JSON".equals(dataType)) {
            JSONObject jsonObject = JSONObject.parseObject(element.getText());
            return PrintModelLangUtil.convert(jsonObject, element, modelType);
        } else {
            return PrintModelLangUtil.convert(element.getText(), element, modelType);
        }
    }

    protected List<Map> readCommonProp(String key) throws Exception {
        //与语言相关，加前缀
        String lang = RequestContext.get().getLang().toString();
        // The key is prefixed with the language because translated labels differ per language,
        // e.g. "en_US" + key.
        String cacheKey = lang + key;
        List<Map> properties = propertiesCache.get(cacheKey);
        if (properties == null) {
            // On a miss, every group under the root is parsed and cached, not just the requested
            // one, so later keys in the same language hit the cache.
            try (InputStream in = this.getClass().getResourceAsStream("/control/CommonProperties.xml")) {
                SAXReader reader = getSaxReader();
                Document doc = reader.read(in);
                Element rootElement = doc.getRootElement();
                Iterator<Element> iterator = rootElement.elementIterator();
                while (iterator.hasNext()) {
                    Element propertiesEl = iterator.next();
                    List<Map> propertyList = new ArrayList<>(10);
                    List<Element> elements = propertiesEl.elements();
                    for (Element element : elements) {
                        propertyList.add(elementToObject(element, "CommonProperties"));
                    }
                    propertiesCache.put(lang + propertiesEl.attributeValue("Id"), propertyList);
                }
            }
            // Looked up again after filling; null if no group's Id equals key.
            properties = propertiesCache.get(cacheKey);
        }

        //这里字符串拷贝，为了隔离对原数据的操作
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(properties), List.class);
    }
}
