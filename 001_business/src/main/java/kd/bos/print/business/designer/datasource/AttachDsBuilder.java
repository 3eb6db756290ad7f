/*
 * Lists a form's attachment panels as one attachment data source for the print designer. init sets
 * the key, the localized name and DsType.Attach, and the inherited build calls init before it
 * calls buildItems. buildItems reads the runtime form metadata for entityId and turns each
 * AttachmentPanelAp control into a field node, so setEntityId must be called before build.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;

/**
 * 附件数据源构建
 *
 */
public class AttachDsBuilder extends BaseDsBuilder {
    private static final String PROJECT_NAME = "bos-print-business";
    @Override
    public void init(){
        this.key = "attachpanel";
        this.name = ResManager.loadKDString("附件面板","AttachDsBuilder_0",PROJECT_NAME);
        this.dsType = DsType.Attach;
    }

    /**
     * 构建传值数据源，拿到{@link DataSourceInfo}结构中的dataSource
     *
     * @return 传值数据组
     */
    @Override
    public List buildItems() {
        List<Object> attachPanelNodes = new ArrayList<>(10);
        // entityId must already be set, because it is the form id passed to the runtime metadata
        // read.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(this.entityId, MetaCategory.Form);
        for (ControlAp<?> element : formMetadata.getItems()) {
            if (element instanceof AttachmentPanelAp) {
                Map<String, Object> eleNode = createFieldNode(element.getKey(),element.getName().getLocaleValue(), FieldType.Attach);
                attachPanelNodes.add(eleNode);
            }
        }
        // When the form has no attachment panel this returns null instead of an empty list, so
        // build stores null under Items.
        if(attachPanelNodes.isEmpty()){
            return null;
        }
        return attachPanelNodes;
    }
}
