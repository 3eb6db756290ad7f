/*
 * Builds the data source for an entry or sub-entry of a form. The constructor fixes dsType, init
 * takes key and name from entity, build adds grid flags and a list of sub-entry paths, and
 * buildItems walks the entry's fields. setEntity must be called before build because init reads
 * entity, and setEntityNum must be called too because build reads mainEntityType. The field
 * filtering depends on showFields, isCheckDBField and isShowField, which are inherited from
 * FormDsBuilder.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.LargeTextField;

public class EntryDsBuilder extends FormDsBuilder {

    private static final String PROJECT_NAME = "bos-print-business";


    /**
     * dsType comes only from here, because init does not set it. Whatever is passed, such as Entry
     * or Subentry, ends up in the node's DsType and Icon.
     */
    public EntryDsBuilder(DsType dsType) {
        this.dsType = dsType;
    }

    @Override
    public void init() {
        // entity must be set, or this line throws a NullPointerException.
        this.key = this.entity.getKey();
        this.name = this.entity.getName().toString();
    }

    /**
     * 构建数据源结构
     *
     * @return 树结构每个节点信息
     */
    @Override
    public Map<String, Object> build() {
        // super.build runs init and then buildItems, and buildItems casts entity to EntryEntity.
        Map<String, Object> entryNode = super.build();
        // Every dsType sets IsDataGridDs. Any type other than Entry, such as Subentry, is also
        // marked IsSubDataGridDs.
        if (this.dsType == DsType.Entry){
            entryNode.put("IsDataGridDs",Boolean.TRUE);
        }else {
            entryNode.put("IsDataGridDs",Boolean.TRUE);
            entryNode.put("IsSubDataGridDs",Boolean.TRUE);
        }
        //获取子分录
        EntryEntity entryEntity = (EntryEntity) this.entity;
        List<EntityItem<?>> items = entryEntity.getItems();
        for(EntityItem<?> entityItem : items){
            // Only sub-entries with a non-blank table name are listed. Each path is the main
            // entity name, a dot, then the sub-entry key, for example "sale_order.subentryentity".
            if (entityItem instanceof SubEntryEntity && StringUtils.isNotBlank(((SubEntryEntity) entityItem).getTableName())){
                // getOrDefault creates the list on the first match, so SubEntryList is absent when
                // no sub-entry qualifies.
                List<String> subEntryList = (List<String>) entryNode.getOrDefault("SubEntryList",new ArrayList<>());
                subEntryList.add(this.mainEntityType.getName() + "." + entityItem.getKey());
                entryNode.put("SubEntryList",subEntryList);
            }
        }
        return entryNode;
    }

    /**
     * 构建传值数据源，拿到{@link DataSourceInfo}结构中的dataSource
     *
     * @return 传值数据组
     */
    @Override
    public List buildItems() {
        EntryEntity entryEntity = (EntryEntity) this.entity;
        // The walk starts at height 1, so basedata fields found here are built at height 2.
        return buildEntryNode(entryEntity,1);
    }

    /**
     * 根据分录加深结构打印数据源结构
     * @param entry
     * @param treeHeight
     * @return
     */
    private List<Object> buildEntryNode(EntryEntity entry, int treeHeight){
        List<Object> nodes = new ArrayList<>();
        // Heights above 2 return an empty list, which bounds how deep the walk goes.
        if(treeHeight > 2){
            return nodes;
        }
        // The seq node is added only when showFields is null and the entry has a sequence field
        // name, and its key is always "seq".
        if (this.showFields==null && StringUtils.isNotBlank(entry.getSeqFieldName())) {
            Map node = createFieldNode("seq", ResManager.loadKDString("序号", "EntryDsBuilder_0", PROJECT_NAME), FieldType.Number);
            nodes.add(node);
        }
        for (EntityItem<?> element : entry.getItems()) {
            String curHeadKey = element.getKey();
            String curHeadName = element.getName().toString();
            if(element instanceof BasedataField) {
                // When isCheckDBField is set, a basedata field with an empty field name is left
                // out.
                if (isCheckDBField && StringUtils.isEmpty(((BasedataField) element).getFieldName())) {
                    //没有存储信息的基础资料不显示
                    continue;
                }
                Map<String,Object> basedataNode = basedataEntityNode((BasedataField) element, curHeadKey,curHeadName, treeHeight+1);
                // A null result from basedataEntityNode is dropped instead of being added.
                if (basedataNode!=null){
                    nodes.add(basedataNode);
                }
            } else if(element instanceof SubEntryEntity) {
                // Sub-entries get no nodes here. build reports them separately in SubEntryList.
                continue;
            }else if(element instanceof MulBasedataField){
                // Multi-basedata fields are handled here, ahead of the generic Field branch,
                // without the filters that branch applies.
                nodes.add(createFieldNode(curHeadKey,curHeadName,element));
            }else if(element instanceof Field && isShowField(element)){
                // A date range becomes separate start and end nodes with their own keys. For
                // example, a field named "Period" gives the names "Period-开始" and "Period-结束".
                if(element instanceof DateRangeField) {
                    DateRangeField dateRange = (DateRangeField)element;
                    // When isCheckDBField is set, the start node is skipped if the start column
                    // name is blank.
                    if(!isCheckDBField || StringUtils.isNotBlank(dateRange.getStartDateFieldName())) {
                        String newKey = dateRange.getStartDateFieldKey();
                        String newname = String.format(ResManager.loadKDString("%s-开始",
                                "EntryDsBuilder_1",PROJECT_NAME),element.getName());
                        nodes.add(createFieldNode(newKey,newname,element));
                    }
                    // When isCheckDBField is set, the end node is skipped if the end column name
                    // is blank.
                    if(isCheckDBField && !StringUtils.isNotBlank(dateRange.getEndDateFieldName())) {
                        continue;
                    }
                    String newKey = dateRange.getEndDateFieldKey();
                    String newname = String.format(ResManager.loadKDString("%s-结束",
                            "EntryDsBuilder_2",PROJECT_NAME),element.getName());
                    nodes.add(createFieldNode(newKey,newname,element));
                }else {
                    if (isCheckDBField && StringUtils.isEmpty(((Field) element).getFieldName())) {
                        continue;
                    }
                    // A null or empty showFields means there is no type filter. Otherwise the
                    // element must be an instance of one of the listed classes.
                    if (!(this.showFields==null || this.showFields.isEmpty() || (element instanceof SubEntryEntity) || this.showFields.stream().anyMatch(clazz -> clazz.isInstance(element)))){
                        //不在可显示字段类型范围内
                        continue;
                    }
                    if(element instanceof BasedataPropField){
                        //取出实际代表该字段名称
                        BasedataPropField basdataProp = (BasedataPropField)element;
                        if(basdataProp.getControlField()!=null) {
                            // The key becomes the control field's key, a dot, then the referenced
                            // display property, for example "customer.name". Basedata property
                            // fields that have no control field produce no node.
                            curHeadKey = basdataProp.getControlField().getKey() + "." + basdataProp.getRefDisplayProp();
                            curHeadName = basdataProp.getName().getLocaleValue();
                            nodes.add(createFieldNode(curHeadKey, curHeadName, element));
                        }
                    }else if(element instanceof LargeTextField){
                        // A large-text field gives two nodes: its own key labelled as the title
                        // and key plus "_tag" labelled as the content, for example "remark" and
                        // "remark_tag".
                        nodes.add(createFieldNode(element.getKey(),String.format(ResManager.loadKDString("%s-标题", "EntryDsBuilder_3",PROJECT_NAME), element.getName().toString()), element));
                        nodes.add(createFieldNode(element.getKey()+"_tag",String.format(ResManager.loadKDString("%s-内容", "EntryDsBuilder_4",PROJECT_NAME), element.getName().toString()), element));
                    }else {
                        nodes.add(createFieldNode(curHeadKey,curHeadName,element));
                    }
                }
            }
        }

        return nodes;
    }
}
