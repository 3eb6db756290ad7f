/*
 * Builds the main-table data-source node for a form's print designer. init picks the MainEntity
 * from entityMetadata and labels it as main or reference with a localized tag and color. build
 * then lists the entity's own fields via buildItems and prepends one node per entry and sub-entry
 * entity, each produced by its own builder. entityMetadata must be set before build, which calls
 * init itself, and the entry builders receive this builder's entity id, number and isCheckDBField.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.LargeTextField;

/**
 * 打印模板中的主表数据源
 */
public class MainDsBuilder extends FormDsBuilder {

    private static final String PROJECT_NAME = "bos-print-business";

    //主表
    private EntityMetadata entityMetadata;
    /**
     * Filled by init from the data-source type and written into the Tag node by build.
     */
    private String tagName;
    private String tagColor;

    public MainDsBuilder() {
    }

    @Override
    public void init() {
        // Stops at the first MainEntity; its key and localized name become this node's Key and
        // Name.
        List<Entity<?, ?>> entitys = entityMetadata.getEntitys();
        for (Entity entity : entitys) {
            if (entity instanceof MainEntity) {
                this.entity = entity;
                break;
            }
        }
        this.key = this.entity.getKey();
        this.name = this.entity.getName().toString();
        // Only Ref keeps its type; any other value, including null, is replaced with Main.
        if (dsType == DsType.Ref) {
            tagName = ResManager.loadKDString("关联", "PrintDataSourceUtil_1", PROJECT_NAME, new Object[0]);
            tagColor = "#16B0F1";
        } else {//主表、引入默认走这个
            dsType = DsType.Main;
            tagName = ResManager.loadKDString("主表", "PrintDataSourceUtil_0", PROJECT_NAME, new Object[0]);
            tagColor = "#FF991C";
        }
    }

    /**
     * Returns this for chaining; only DsType.Ref has a distinct effect in init.
     */
    public MainDsBuilder setDsType(DsType dsType) {
        this.dsType = dsType;
        return this;
    }

    @Override
    public Map<String, Object> build() {
        //初始化数据
        init();

        Map<String, Object> mainDs = new HashMap<>();
        mainDs.put("Key", this.key);
        mainDs.put("Name", this.name);
        mainDs.put("IsDs", Boolean.TRUE);
        mainDs.put("DsType", this.dsType);
        mainDs.put("Icon", IconConst.MainDs);
        Map<String, Object> tag = new HashMap<>();
        // Only reference data sources are marked as data-grid sources.
        if (this.dsType == DsType.Ref) {
            mainDs.put("IsDataGridDs", Boolean.TRUE);
        }
        tag.put("Name", this.tagName);
        tag.put("Color", this.tagColor);
        mainDs.put("Tag", tag);
        //构建主表自身字段树结构数据
        List mainItems = buildItems();
        // The same list object is mutated below by addAll, so Items ends up containing the entry
        // nodes too.
        mainDs.put("Items", mainItems);
        //单据体、子单据体节点放在主表字段之前
        List<Entity<?, ?>> entitys = this.entityMetadata.getEntitys();
        List<Map<String, Object>> entryNodes = new ArrayList<>(entitys.size());
        for (Entity entity : entitys) {
            // Sub-entry entities use the simple EntryDsBuilder, fed with the runtime entity type
            // looked up by key in mainEntityType; other entry entities use the form-based
            // EntryDsBuilder.
            if (entity instanceof SubEntryEntity) {
                kd.bos.print.business.designer.datasource.simple.EntryDsBuilder entryDsBuilder = new kd.bos.print.business.designer.datasource.simple.EntryDsBuilder();
                entryDsBuilder.setEntityNum(this.entityNum);
                entryDsBuilder.setEntityType(mainEntityType.getAllEntities().get(entity.getKey()));
                entryNodes.add(entryDsBuilder.build());
            } else if (entity instanceof EntryEntity) {
                DsType dsType = DsType.Entry;
                // The entry builder inherits this builder's entity id, number and database-column
                // check.
                FormDsBuilder builder = new EntryDsBuilder(dsType);
                builder.setEntityId(this.entityId);
                builder.setEntityNum(this.entityNum);
                builder.setCheckDBField(this.isCheckDBField);
                Map<String, Object> node = builder.setEntity(entity).build();
                entryNodes.add(node);
            }
        }
        // Inserting at index 0 puts all entry nodes, in entity order, ahead of the main fields.
        mainItems.addAll(0, entryNodes);
        return mainDs;
    }

    @Override
    public List buildItems() {
        List<Object> nodes = new ArrayList<>();
        List<EntityItem<?>> entityItems = this.entity.getItems();
        for (EntityItem<?> element : entityItems) {
            //子实体不显示
            if (element instanceof EntryEntity) {
            } else if (element instanceof BasedataField) {
                // Basedata fields with no column name are skipped; basedata fields bypass
                // isShowField and the whitelist here.
                if (StringUtils.isEmpty(((BasedataField) element).getFieldName())) {
                } else {
                    // Starting at treeHeight 2 expands the referenced basedata one full level.
                    Map<String, Object> basedataNode = basedataEntityNode((BasedataField) element, element.getKey(), element.getName().toString(), 2);
                    if (basedataNode != null) {
                        nodes.add(basedataNode);
                    }
                }
            } else if (element instanceof Field && isShowField(element)) {
                if (element instanceof BasedataPropField) {
                    BasedataPropField basdataProp = (BasedataPropField) element;
                    String newKey = basdataProp.getControlField().getKey() + "." + basdataProp.getRefDisplayProp();
                    nodes.add(createFieldNode(newKey, basdataProp.getName().getLocaleValue(), element));
                } else if (element instanceof MulBasedataField) {
                    // Multi-basedata fields are added before the column-name check, so they appear
                    // even without a column name.
                    nodes.add(createFieldNode(element.getKey(), element.getName().toString(), element));
                } else if (element instanceof LargeTextField) {
                    //增加大文本标题的key
                    nodes.add(createFieldNode(element.getKey(), String.format(ResManager.loadKDString("%s-标题", "MainDsBuilder_1", PROJECT_NAME, new Object[0]), element.getName().toString()), element));
                    // A large text becomes two nodes: the bare key for the title and key + "_tag"
                    // for the content, e.g. "remark" and "remark_tag".
                    nodes.add(createFieldNode(element.getKey() + "_tag", String.format(ResManager.loadKDString("%s-内容", "MainDsBuilder_2", PROJECT_NAME, new Object[0]), element.getName().toString()), element));
                } else if (element instanceof DateRangeField) {
                    // Start and end nodes use the sub-field keys without a prefix, and each is
                    // added only when its column name is non-blank.
                    DateRangeField dateRange = (DateRangeField) element;
                    if (StringUtils.isNotBlank(dateRange.getStartDateFieldName())) {
                        String newKey = dateRange.getStartDateFieldKey();
                        String newname = String.format(ResManager.loadKDString("%s-开始", "MainDsBuilder_3", PROJECT_NAME, new Object[0]), new Object[]{element.getName()});
                        nodes.add(createFieldNode(newKey, newname, element));
                    }
                    if (StringUtils.isNotBlank(dateRange.getEndDateFieldName())) {
                        String newKey = dateRange.getEndDateFieldKey();
                        String newname = String.format(ResManager.loadKDString("%s-结束", "MainDsBuilder_4", PROJECT_NAME, new Object[0]), new Object[]{element.getName()});
                        nodes.add(createFieldNode(newKey, newname, element));
                    }
                } else if (this.isCheckDBField && StringUtils.isEmpty(((Field) element).getFieldName())) {
                } else {
                    // Reached when the column check is off or the field has a column name.
                    nodes.add(createFieldNode(element.getKey(), element.getName().toString(), element));
                }
            }
        }
        return nodes;
    }

    public EntityMetadata getEntityMetadata() {
        return this.entityMetadata;
    }

    /**
     * Must be called before build; returns this for chaining.
     */
    public MainDsBuilder setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
        return this;
    }
}
