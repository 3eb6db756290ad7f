/*
 * Base converter from a property value to a print Field, plus masking of the result. The
 * PropertyObject overload maps String values to TextField and everything else to NullField;
 * subclasses override it. The ConvertParam overload calls that overload, dispatched to the
 * subclass, and then passes the result through deDesensitive. Masking applies a field-level view
 * permission first, using the form name and main organization of the header object, and then
 * privacy rules.
 */
package kd.bos.print.service.dataprovider.convert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.service.ISensitiveService;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.print.service.provider.SensitiveServiceProvider;

/**
 * 类型转换基类
 *
 */
public class BaseConvert {

    /**
     * Per-instance logger, used only for masking errors.
     */
    private Log log = LogFactory.getLog(BaseConvert.class);

    /**
     * 抽象字段转换成打印字段Field，默认实现：字符串值转为文本字段，其他值返回空字段
     * @param propObject
     * @return
     */
    public Field convertToField(PropertyObject propObject) {
        // Non-string values, such as an Integer, become NullField unless a subclass overrides this
        // method.
        Object value = propObject.getValue();
        Field field;
        if (value instanceof String) {
            field = new TextField((String)value);
        } else {
            field = NullField.get();
        }
        return field;
    }

    /**
     * 数据脱敏
     * 设置为脱敏值
     */
    protected Field deDesensitive(ConvertParam convertParam, Field field) {

        // When privacy is disabled, the field is returned untouched, NullField included.
        ISensitiveService sensitiveService = ExecuteContext.get().getServiceProxy().getSensitiveService();
        if (!sensitiveService.enablePrivacy()) {
            return field;
        }
        try {
            PropertyObject propObject = convertParam.getPropObject();
            DynamicProperty property = propObject.getProperty();

            DynamicObject headerObj = convertParam.getHeaderObj();
            // Assumes the header's entity type is a MainEntityType; a failed cast is caught below
            // and yields NullField.
            MainEntityType mainEntityType = (MainEntityType)headerObj.getDataEntityType();
            String formId = mainEntityType.getName();
            // The organization id is 0 when the entity has no main organization or its value is
            // null.
            long orgId = getMainOrg(headerObj, mainEntityType);
            IDataEntityType parent = property.getParent();
            String fieldKey = convertParam.getFieldKey();

            // 先使用字段级别的权限
            if (sensitiveService != null && StringUtils.isNotBlank(fieldKey)) {
                // Only the first dotted segment is checked, so "entry.amount" is checked as
                // "entry".
                String[] fieldArr = fieldKey.split("\\.");
                field = ((SensitiveServiceProvider) sensitiveService).doFieldViewPermission(formId, orgId, fieldArr[0], field);
                // A field already masked by the permission step is returned at once, skipping the
                // privacy rules.
                if (field.isDesensitive()) {
                    return field;
                }
            }

            // NullField values are not passed on to the privacy rules.
            if (field instanceof NullField) {
                return field;
            }

            // 按隐私规则对字段值脱敏
            if (sensitiveService != null && sensitiveService.enablePrivacy() && parent != null) {

                SensitiveServiceProvider sensitiveProvider = (SensitiveServiceProvider) sensitiveService;
                String dataSource = convertParam.getCurObj().getDataEntityType().getName();
                sensitiveProvider.deDesensitive(formId, dataSource, fieldKey, parent, property, field);
            }
        } catch (Exception e) {
            log.error("脱敏异常", e);
            field = NullField.get();
        }
        return field;
    }

    /**
     * 抽象字段转换成打印字段Field，转换后再做脱敏处理
     * 提供更多可用信息
     * @param context 字段转换的上下文，提供字段key、headerObj
     * @return
     */
    public Field convertToField(ConvertParam context) {
        // Dispatches to the subclass override, so each property type's conversion runs before
        // masking.
        Field field = convertToField(context.getPropObject());

        field = deDesensitive(context, field);

        return field;
    }

    /**
     * Reads the main organization property named by the entity type. A DynamicObject gives its
     * primary key, cast to long; any other value is parsed from its text, so "100" becomes 100.
     */
    private long getMainOrg(DynamicObject headerObj, MainEntityType mainEntityType) {
        long orgId = 0L;
        String mainOrg = mainEntityType.getMainOrg();
        if (StringUtils.isNotBlank(mainOrg)) {
            Object mainOrgObj = headerObj.get(mainOrg);
            if (mainOrgObj != null) {
                if (mainOrgObj instanceof DynamicObject) {
                    orgId = (long)((DynamicObject)mainOrgObj).getPkValue();
                } else {
                    orgId = Long.parseLong(mainOrgObj.toString());
                }
            }
        }
        return orgId;
    }
}
