/*
 * Chooses the builder for a template copy from the values on the copy form's data model: the
 * source template ("oritpl"), the target business entity ("bizentity"), and the new number and
 * name. It loads the source PrintMetadata and resolves the target entity id from its number. Equal
 * entity ids give TplCopyBuilder. Otherwise the model types of both entities are read from
 * bos_formmeta. Equal types, or a BillFormModel/BaseFormModel pair in either direction, give
 * TplSaveAsBuilder, and any other pair gives TplSaveAsCleanAllBuilder. Each failure is logged and
 * returns null, so callers must check the result.
 */
package kd.bos.print.business.designer.tplcopy.factory;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.designer.tplcopy.builder.ITplCopyBuilder;
import kd.bos.print.business.designer.tplcopy.builder.impl.TplCopyBuilder;
import kd.bos.print.business.designer.tplcopy.builder.impl.TplSaveAsBuilder;
import kd.bos.print.business.designer.tplcopy.builder.impl.TplSaveAsCleanAllBuilder;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.utils.OldPrintTemplateUtil;

/**
 * 模板复制工厂
 *
 */
public class TplCopyFactory {

    /**
     * logger日志
     */
    private static final Log logger = LogFactory.getLog(TplCopyFactory.class);

    /**
     * 常量
     */
    private static final String KEY_ORI_TPL = "oritpl";
    /**
     * Field keys read from the data model and from the business entity object. "number" and "name"
     * are used on both.
     */
    private static final String BIZ_ENTITY = "bizentity";
    private static final String ID = "id";
    protected static final String KEY_NUMBER = "number";
    protected static final String KEY_NAME = "name";
    protected static final String MODEL_TYPE = "modeltype";

    /**
     * 模板服务
     */
    private static final AbstractTplService tplService = new PrintTplService();

    /**
     * 模板复制工厂获取
     *
     * @param dataModel 数据对象
     * @param formView  单据视图
     * @return builder 实例
     */
    public static ITplCopyBuilder getBuilder(IDataModel dataModel, IFormView formView) {
        // Missing inputs yield null rather than an exception.
        if (null == dataModel || null == formView) {
            logger.error("AbstractTplOptFactory getFactory by dataModel and formView, dataModel or formView is null");
            return null;
        }

        // The casts assume these fields are reference fields that hold DynamicObject values; any
        // other value type throws ClassCastException.
        DynamicObject oriTplObj = (DynamicObject) dataModel.getValue(KEY_ORI_TPL);
        DynamicObject bizEntityObj = (DynamicObject) dataModel.getValue(BIZ_ENTITY);
        if (null == oriTplObj || null == bizEntityObj) {
            logger.error("AbstractTplOptFactory getFactory by dataModel error, oriTplObj or bizEntityObj is null");
            return null;
        }
        logger.info("get metadata DynamicObject by dataModel, oriTplObj:{}, bizEntityObj:{}", SerializationUtils.toJsonString(oriTplObj), SerializationUtils.toJsonString(bizEntityObj));

        // Neither value is null-checked here. TplSaveAsCleanAllBuilder dereferences tplNameOLV
        // when it builds.
        String keyNumber = (String) dataModel.getValue(KEY_NUMBER);
        OrmLocaleValue tplNameOLV = (OrmLocaleValue) dataModel.getValue(KEY_NAME);
        String oriTplId = oriTplObj.getString(ID);
        PrintMetadata oriPrintMetadata = PrintMetadataUtil.getPrintMetadata(oriTplId);
        if (null == oriPrintMetadata) {
            logger.error("get tplOptFactory error, oriPrintMetadata is null, oriTplId:{}", oriTplId);
            return null;
        }

        // This map is produced from the metadata's toString JSON and is used only by
        // TplCopyBuilder. The save-as builders receive the PrintMetadata object instead.
        Map oriTplMetedata = SerializationUtils.fromJsonString(oriPrintMetadata.toString(), Map.class);
        if (null == oriTplMetedata) {
            logger.error("get tplOptFactory error, oriTplMetedata is null, oriTplId:{}", oriTplId);
            return null;
        }

        String oriFormId = oriPrintMetadata.getFormId();
        String oriEntityId = oriPrintMetadata.getEntityId();
        String seleFormNumber = bizEntityObj.getString(KEY_NUMBER);
        String seleFormName = bizEntityObj.getString(KEY_NAME);
        // The source entity id comes from the stored template, while the target id is looked up
        // from the selected entity's number.
        String seleEntityId = MetadataDao.getIdByNumber(seleFormNumber, MetaCategory.Entity);
        logger.info("get datasource,oriDataSource EntityId:{}, selDataSource EntityId:{}", oriEntityId, seleEntityId);

        // 原来是什么就是什么，直接copy
        if (StringUtils.equals(oriEntityId, seleEntityId)) {
            // With the same entity, the template is copied as is: no key, name or form id is
            // rewritten by this builder.
            return new TplCopyBuilder(oriTplMetedata);
        }

        // 业务实体不同，按模型类型选择builder
        String oriModelType = getModelType(oriEntityId);
        // Both entities go through getModelType, and either lookup failing makes the whole copy
        // return null.
        String seleModelType = getModelType(seleEntityId);
        if (StringUtils.isEmpty(oriModelType) || StringUtils.isEmpty(seleModelType)) {
            logger.error("AbstractTplOptFactory getFactory for saveAs error, cuz get MODEL_TYPE From DynamicObject is null, oriModelType:{}, seleModelType:{}", oriModelType, seleModelType);
            return null;
        } else if (StringUtils.equals(oriModelType, seleModelType)) {
            return new TplSaveAsBuilder(tplService, oriEntityId, seleEntityId, oriFormId, seleFormNumber, seleFormName, oriPrintMetadata, keyNumber, tplNameOLV);
        } else if ("BillFormModel".equals(oriModelType) && "BaseFormModel".equals(seleModelType)) {
            return new TplSaveAsBuilder(tplService, oriEntityId, seleEntityId, oriFormId, seleFormNumber, seleFormName, oriPrintMetadata, keyNumber, tplNameOLV);
        } else if ("BillFormModel".equals(seleModelType) && "BaseFormModel".equals(oriModelType)) {
            return new TplSaveAsBuilder(tplService, oriEntityId, seleEntityId, oriFormId, seleFormNumber, seleFormName, oriPrintMetadata, keyNumber, tplNameOLV);
        } else {
            return new TplSaveAsCleanAllBuilder(tplService, oriEntityId, seleEntityId, oriFormId, seleFormNumber, seleFormName, oriPrintMetadata, keyNumber, tplNameOLV);
        }
    }

    /**
     * get modelType From DynamicObject
     *
     * @param entityId 实体ID
     * @return modelType，获取失败时返回 null
     */
    private static String getModelType(final String entityId) {
        // Queries a single id. The loaded map is keyed by id and is read below with the same
        // string.
        QFilter qFilter = new QFilter(ID, "in", Collections.singletonList(entityId));
        final Map<Object, DynamicObject> bosFormmeta = OldPrintTemplateUtil.loadFromCache("id, number, modeltype", new QFilter[]{qFilter});
        if (null == bosFormmeta) {
            logger.error("AbstractTplOptFactory getFactory for saveAs error, cuz query bos_formmeta by id is null, entityId:{}", entityId);
            return null;
        }
        DynamicObject dynamicObject = bosFormmeta.get(entityId);
        if (null == dynamicObject) {
            logger.error("AbstractTplOptFactory getFactory for saveAs error, cuz get DynamicObject by id is null, entityId:{}, bosFormmeta:{}", entityId, SerializationUtils.toJsonString(bosFormmeta));
            return null;
        }
        // Assumes the modeltype property holds a String; null or empty is reported as failure.
        String modelType = (String) dynamicObject.get(MODEL_TYPE);
        if (StringUtils.isEmpty(modelType)) {
            logger.error("AbstractTplOptFactory getFactory for saveAs error, cuz get MODEL_TYPE From DynamicObject is null, dynamicObject:{}", SerializationUtils.toJsonString(dynamicObject));
            return null;
        }

        return modelType;
    }
}
