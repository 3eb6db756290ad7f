/*
 * Base for the print data-source builders, which return each data source as a nested map that the
 * designer renders as a tree. build calls the subclass's init first, then reads key, name and
 * dsType, and then stores the result of buildItems under Items. The chained setters fill shared
 * state that subclasses read. setEntityNum also resolves mainEntityType through
 * EntityMetadataCache. createFieldNode builds leaf nodes and createContainNode builds grouping
 * nodes that hold child items.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.print.api.utils.localcache.LocalCache;

public abstract class BaseDsBuilder implements IDsBuilder {
    protected static final String PROJECT_NAME = "bos-print-business";
    protected LocalCache<EntityMetadata> localCache = new LocalCache<>(300L, 500);
    protected String key;
    protected String name;
    protected DsType dsType;
    /**
     * Defaults to TRUE, so every map from build carries IsDs true unless a subclass changes this
     * field.
     */
    protected Boolean isDs = Boolean.TRUE;
    protected String entityId;
    protected String entityNum;
    //实体或者单据头节点信息
    protected Entity<?, ?> entity;
    //主实体信息
    protected MainEntityType mainEntityType;
    public BaseDsBuilder setEntityId(String entityId) {
        this.entityId = entityId;
        return this;
    }

    public BaseDsBuilder setEntityNum(String formId) {
        this.entityNum = formId;
        this.mainEntityType = EntityMetadataCache.getDataEntityType(this.entityNum);
        return this;
    }

    public BaseDsBuilder setEntity(Entity<?, ?> entity){
        this.entity = entity;
        return this;
    }
    /**
     * 构建数据源结构
     *
     * @return 树结构每个节点信息
     */
    @Override
    public Map<String, Object> build(){
        // init has to run first. If init left dsType null, dsType.getCode() below would throw a
        // NullPointerException.
        init();
        Map<String, Object> ds = new HashMap<>(16);
        ds.put("Key", key);
        ds.put("DsType", dsType.getCode());
        ds.put("Icon", dsType.getIcon());
        ds.put("IsDs", isDs);
        ds.put("Name", name);
        // buildItems may return null, as AttachDsBuilder does when a form has no panels, and the
        // null is stored unchanged.
        ds.put("Items", buildItems());
        return ds;
    }

    /**
     * 构建items
     * @return 指定的一个数据源节点内容的Items
     */
    @Override
    public List buildItems(){
        // The default is an empty list, not null, so subclasses that don't override it still give
        // a usable Items entry.
        return new ArrayList<>();
    }

    /**
     * 根据字段内容，建树构建字段节点
     * @param key 字段唯一标识
     * @param name 字段名称
     * @param viewname viewname
     * @param fieldType 类型
     * @return
     */
    protected Map<String,Object> createFieldNode(String key,String name, String viewname ,FieldType fieldType){
        // ViewName is added only when viewname is non-blank, so a null or blank viewname gives the
        // same node as the three-argument overload.
        Map<String,Object> eleNode =  createFieldNode(key,name,fieldType);
        if (StringUtils.isNotBlank(viewname)){
            eleNode.put("ViewName",viewname);
        }
        return eleNode;
    }

    /**
     * 根据字段内容，建树构建字段节点
     * @param key 字段唯一标识
     * @param name 字段名称
     * @param fieldType 类型
     * @return
     */
    protected Map<String,Object> createFieldNode(String key,String name,FieldType fieldType){
        Map<String,Object> eleNode = new HashMap<>();
        eleNode.put("Key", key);
        eleNode.put("Type", fieldType.getType());
        eleNode.put("IsField",Boolean.TRUE);
        eleNode.put("Name",name);
        eleNode.put("Icon",fieldType.getIcon());
        Map<String,Object> intiAttr = new HashMap<>();
        // Attachment fields get TextFormat "Text" instead of "Attach". Every other type uses its
        // own code, for example Number gives "Number".
        intiAttr.put("TextFormat",fieldType==FieldType.Attach ? FieldType.Text.getCode() : fieldType.getCode());
        eleNode.put("InitAttr", intiAttr);
        return eleNode;
    }

    /**
     * 生成单据头基础扩展打印型包含节点
     * @param key 唯一索引值
     * @param name 名称
     * @param itemsList 打印型包含下级字段列表
     * @return
     */
    protected Map<String, Object> createContainNode(String key, String name, List<Object> itemsList) {
        // Container nodes carry no IsField, Type or Icon entries, and that is what separates them
        // from field nodes.
        Map<String,Object> node = new HashMap<>();
        node.put("Key", key);
        node.put("Name", name);
        node.put("Items", itemsList);
        return node;
    }

}
