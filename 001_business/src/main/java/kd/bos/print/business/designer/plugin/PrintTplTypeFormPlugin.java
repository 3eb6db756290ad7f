/*
 * Dialog that lets the current user choose how print templates are imported, "0" to update and "1"
 * to create new. The choice is remembered in the user's settings under IMPORT_TYPE_KEY. On open
 * the saved choice is restored, and clicking OK saves the current choice and closes the dialog.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class PrintTplTypeFormPlugin extends AbstractFormPlugin {

    /**
     * 更新时导入
     */
    public static final String TYPE_UPDATE_IMPORT = "0";

    /**
     * 新建时导入
     */
    private static final String TYPE_NEW_IMPORT = "1";

    /**
     * 导入类型
     */
    private static final String IMPORT_TYPE = "importtype";

    /**
     * 确认按鈕
     */
    private static final String BT_OK = "btnok";

    /**
     * 取消按钮
     */
    private static final String BT_CANCEL = "btncancel";

    /**
     * 导入类型配置Key
     */
    public static final String IMPORT_TYPE_KEY = "print_tpl_import_type_key";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // OK is the only button whose clicks reach this plugin's click handler.
        addClickListeners(BT_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String importType = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), IMPORT_TYPE_KEY);
        if (StringUtils.isBlank(importType)) {
            return;
        }
        // Only a saved "1" is written to the field; a saved "0" or any other value leaves the
        // form's default choice in place.
        if (StringUtils.equals(TYPE_NEW_IMPORT, importType)) {
            getModel().setValue(IMPORT_TYPE, TYPE_NEW_IMPORT);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals(key, BT_OK)) {
            saveSettingAndClose();
        }
    }

    private void saveSettingAndClose() {
        String importType = (String) getModel().getValue(IMPORT_TYPE);
        // Stored per user id, so the next time a user opens the dialog it starts from that user's
        // last choice.
        UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), IMPORT_TYPE_KEY, importType);
        getView().close();
    }

}
