/*
 * Builds a custom data source from a descriptive map instead of from entity metadata. build(Map)
 * reads key, mname or name, and fielditems, and each field-item map becomes a sortable field node.
 * The inherited no-argument buildItems returns null here, so only build(Map) produces fields.
 * Display names come from a per-language map keyed by the current request language, with the plain
 * name as the fallback.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;

public class CustomDsBuilder extends BaseDsBuilder{

    @Override
    public void init() {
        this.dsType = DsType.Custom;
    }

    /**
     * 构建传值数据源，拿到{@link DataSourceInfo}结构中的dataSource
     *
     * @return 传值数据组
     */
    @Override
    public List buildItems() {
        return null;
    }
    private List buildItems(List<Map> items) {
        List<Object> nodes = new ArrayList<>(10);
        for(Map map:items) {
            String key = (String)map.get("fieldkey");
            Map<String,String> localName = (Map)map.get("fieldmname");
            String name;
            if(localName != null) {
                // If mname has no entry for the current language, fieldname is used instead. If
                // both are missing, name stays null and becomes "" when the node is created below.
                name = localName.getOrDefault(RequestContext.get().getLang().toString(),(String)map.get("fieldname"));
            } else {
                name = (String)map.get("fieldname");
            }
            String type = (String)map.get("fieldtype");
            // A blank type stops the whole build with a KDBizException. FieldType.valueOf also
            // throws for any text that is not an exact constant name, so "text" fails and "Text"
            // works.
            if (StringUtils.isBlank(type)) {
                throw new KDBizException(ResManager.loadKDString("请选择字段类型。", "CustomDsPlugin_6", PROJECT_NAME));
            }
            nodes.add(createFieldNode(key, name==null?"":name, FieldType.valueOf(type)));
        }
        return nodes;
    }

    /**
     * 构建数据源结构
     *
     * @return 树结构每个节点信息
     */
    public Map<String, Object> build(Map customItem){

        // init only sets dsType, which the next lines read.
        init();
        Map<String, Object> ds = new HashMap<>(16);
        ds.put("Key", customItem.get("key"));
        ds.put("DsType", dsType.getCode());
        ds.put("Icon", dsType.getIcon());
        ds.put("IsDs", isDs);
        // Every custom data source is flagged as a grid data source.
        ds.put("IsDataGridDs", Boolean.TRUE);
        Map<String, String> localName = (Map<String, String>)customItem.get("mname");
        String name = "";
        if(localName != null) {
                name = localName.getOrDefault(RequestContext.get().getLang().toString(), (String)customItem.get("name"));
            } else {
                name = (String)customItem.get("name");
            }
        ds.put("Name", name);
        Map<String,Object> tag = new HashMap<>();
        tag.put("Name",ResManager.loadKDString("自定义","PrintDataSourceUtil_2",PROJECT_NAME));
        tag.put("Color","#3DCCC0");
        ds.put("Tag", tag);
        // fielditems must be a non-null list, otherwise the loop in buildItems throws a
        // NullPointerException.
        ds.put("Items", buildItems((List<Map>)customItem.get("fielditems")));
        return ds;
    }
    @Override
    protected Map<String,Object> createFieldNode(String key,String name,FieldType fieldType){
        Map<String,Object> eleNode = new HashMap<>(7);
        eleNode.put("Key", key);
        eleNode.put("Type", fieldType.getType());
        eleNode.put("IsField",Boolean.TRUE);
        eleNode.put("Name",name);
        eleNode.put("Icon",fieldType.getIcon());
        eleNode.put("SortedAble",Boolean.TRUE);
        Map<String,Object> intiAttr = new HashMap<>(1);
        intiAttr.put("TextFormat",fieldType==FieldType.Attach ? FieldType.Text.getCode() : fieldType.getCode());
        eleNode.put("InitAttr", intiAttr);
        return eleNode;
    }
}
