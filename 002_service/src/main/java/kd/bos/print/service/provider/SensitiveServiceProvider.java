package kd.bos.print.service.provider;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.service.ISensitiveService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.privacy.PrivacyServiceHelper;

/**
 * 打印数据脱敏：无字段查看权限时显示掩码，按隐私规则对字段值脱敏
 */
public class SensitiveServiceProvider implements ISensitiveService {
    private static final String MASK = "******";
    private static volatile SensitiveServiceProvider provider = null;

    private SensitiveServiceProvider() {
    }

    public static SensitiveServiceProvider getProvider() {
        if (provider == null) {
            synchronized (SensitiveServiceProvider.class) {
                if (provider == null) {
                    provider = new SensitiveServiceProvider();
                }
            }
        }
        return provider;
    }

    @Override
    public boolean enablePrivacy() {
        return PrivacyServiceHelper.isEnablePrivacy();
    }

    /**
     * 字段查看权限：无权限时返回脱敏的掩码字段
     */
    public Field doFieldViewPermission(String formId, long orgId, String fieldKey, Field field) {
        long userId = RequestContext.get().getCurrUserId();
        if (PermissionServiceHelper.hasFieldViewPermission(userId, orgId, formId, fieldKey)) {
            return field;
        }
        Field masked = new TextField(MASK);
        masked.setDesensitive(true);
        return masked;
    }

    /**
     * 按隐私规则脱敏：规则命中时设置脱敏后的显示值
     */
    public void deDesensitive(String formId, String dataSource, String fieldKey, IDataEntityType parent,
        DynamicProperty property, Field field) {
        String value = PrivacyServiceHelper.desensitize(parent.getName(), property.getName(), field.toString());
        if (value != null) {
            field.setDisplayVal(value);
            field.setDesensitive(true);
        }
    }
}
