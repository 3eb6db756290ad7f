/*
 * Reads the controls section of the design model. Each category child becomes its attribute map
 * plus, under the category's own tag name, a list of control models. Each control is loaded from
 * /control/<Id>.xml: the root attributes, the optional Default and Accept children, and a
 * Properties element whose groups carry Nodes lists. An InheritProperty node pulls a shared group
 * through readCommonProp and filters or patches it; any other node becomes a map through
 * elementToObject. Registered IPrintControlModelFacade instances see each property, or each
 * inherited list, before it is added and may change it.
 */
package kd.bos.print.business.control;

import com.alibaba.fastjson.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.print.api.facade.IPrintControlModelFacade;

import org.dom4j.Document;
import org.dom4j.Element;

public class PrintControlReader extends BaseModelReader {

    /**
     * Null until set; the getter substitutes an empty list, so the forEach calls in readControl
     * then do nothing.
     */
    private List<IPrintControlModelFacade> controlModelFacades;


    public List<IPrintControlModelFacade> getControlModelFacades() {
        if (controlModelFacades == null) {
            controlModelFacades = Collections.emptyList();
        }
        return controlModelFacades;
    }

    public void setControlModelFacades(List<IPrintControlModelFacade> controlModelFacades) {
        this.controlModelFacades = controlModelFacades;
    }

    @Override
    protected Object read(Element element) throws Exception {
        List categoryList = new ArrayList();
        Iterator<Element> iterator = element.elementIterator();
        while (iterator.hasNext()) {
            Element categoryEl = iterator.next();
            // Category labels use the "PrintDesignModel" resource group, while each control file
            // uses its own Id as modelType.
            Map category = elementAttributeToObj(categoryEl, "PrintDesignModel");
            categoryList.add(category);
            //控件
            List<Element> controlEls = categoryEl.elements();
            List controls = new ArrayList(10);
            // The list is attached before it is filled. A category tag "Basic" gives
            // category.Basic = [control, ...].
            category.put(categoryEl.getName(), controls);
            for (Element e : controlEls) {
                // Only the Id of each control element is used, e.g. Id "Text" loads
                // /control/Text.xml; its other attributes and children are ignored.
                String controlName = e.attributeValue("Id");
                Map control = readControl(controlName);
                controls.add(control);
            }
        }
        return categoryList;
    }

    /**
     * 控件模型读取
     */
    private Map readControl(String key) throws Exception {
        String name = "/control/" + key + ".xml";
        try (InputStream in = this.getClass().getResourceAsStream(name)) {
            Document doc = getDocument(in);
            Element rootElement = doc.getRootElement();
            Map control = elementAttributeToObj(rootElement, key);
            //加载扩展属性
            loadExtProp(control, rootElement, key);

            //读取属性分组
            Element propertiesEl = rootElement.element("Properties");
            List properties = new ArrayList();
            control.put(propertiesEl.getName(), properties);
            Iterator<Element> groupIterator = propertiesEl.elementIterator();
            //遍历属性分组
            while (groupIterator.hasNext()) {
                Element groupEl = groupIterator.next();
                Map groupNode = elementAttributeToObj(groupEl, key);
                List<Element> elements = groupEl.elements();
                List propNodes = new ArrayList();
                //遍历分组属性
                for (Element groupChildEl : elements) {
                    //解析节点下属性节点
                    if ("Nodes".equals(groupChildEl.getName())) {
                        Iterator<Element> iterator = groupChildEl.elementIterator();
                        //遍历节点下属性节点
                        while (iterator.hasNext()) {
                            Element propEl = iterator.next();
                            if ("InheritProperty".equals(propEl.getName())) {
                                List<Map> inheritProperties = getInheritProperties(propEl, key);
                                // The list is a fresh copy from readCommonProp, so facades may
                                // alter it in place before it is appended.
                                getControlModelFacades().forEach(facade -> facade.beforeAddProps(inheritProperties));
                                propNodes.addAll(inheritProperties);
                            } else {
                                Map property = elementToObject(propEl, key);
                                getControlModelFacades().forEach(facade -> facade.beforeAddProp(property));
                                // A facade can suppress a property by clearing its map; empty maps
                                // are not added.
                                if (property != null && !property.isEmpty()) {
                                    propNodes.add(property);
                                }
                            }
                        }
                    } else {
                        groupNode.put(groupChildEl.getName(), getElementData(groupChildEl, key));
                    }
                }
                // Always set, as an empty list when the group has no Nodes child. Several Nodes
                // children are all appended to this one list.
                groupNode.put("Nodes", propNodes);
                properties.add(groupNode);
            }
            return control;
        }
    }

    /**
     * Both children are optional; a missing one adds no key. A present one replaces any root
     * attribute of the same name.
     */
    private void loadExtProp(Map control, Element rootElement, String modelType) {
        //读取控件根节点下的Default和Accept节点
        Element extEl = rootElement.element("Default");
        if (extEl != null) {
            control.put("Default", getElementData(extEl, modelType));
        }
        extEl = rootElement.element("Accept");
        if (extEl != null) {
            control.put("Accept", getElementData(extEl, modelType));
        }
    }

    /**
     * Ref names a common group. ModifyProperty children, keyed by Id, merge over the inherited
     * entry with the same Id, and Ids with no match are ignored. Remove and Use hold JSON arrays
     * of Ids; when both exist only Remove applies. Example: group Ids [A,B,C] with Use ["A","C"]
     * drops B, and ModifyProperty Id="C" Name="X" then replaces C's Name.
     */
    private List<Map> getInheritProperties(Element propEl, String modelType) throws Exception {
        String ref = propEl.attributeValue("Ref");
        List<Map> inheritProperties = readCommonProp(ref);
        List<Element> modifyList = propEl.elements("ModifyProperty");
        // key=id; value属性map
        Map<Object, Map> modifyMap = null;
        if (modifyList != null && modifyList.size() > 0) {
            modifyMap = new HashMap<>(4);
            //修改只能修改已有数据
            for (Element element : modifyList) {
                Map map = elementToObject(element, modelType);
                modifyMap.put(map.get("Id"), map);
            }
        }

        Element remove = propEl.element("Remove");
        Element use = propEl.element("Use");
        JSONArray removeProps = null;
        JSONArray useProps = null;
        if (remove != null) {
            String text = remove.getText();
            removeProps = JSONArray.parseArray(text);
        } else if (use != null) {
            String text = use.getText();
            useProps = JSONArray.parseArray(text);
        }

        Iterator<Map> iterator = inheritProperties.iterator();
        while (iterator.hasNext()) {
            Map next = iterator.next();
            Object id = next.get("Id");
            if (removeProps != null && removeProps.contains(id)) {
                iterator.remove();
            } else if (useProps != null && !useProps.contains(id)) {
                iterator.remove();
            } else if (modifyMap != null) {
                Map map = modifyMap.get(id);
                if (map != null) {
                    next.putAll(map);
                }
            }
        }
        return inheritProperties;
    }
}
