/*
 * Shows a tip dialog about the new client. If the no-notify checkbox is ticked when the dialog
 * closes, a true setting is stored for the current user under a fixed key. The detail button opens
 * an article and closes the dialog.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * Description:新颖浏览客户端提示框
 */
public class NewClientGuideTipsPlugin extends AbstractFormPlugin {
    private static final String BTN_NONOTIFY = "checkboxfield_nonotify";
    private static final String BTN_DETAIL = "bar_detail";
    private static final String NOTIFY_UNIQUE_KEY = "bos_manageprinttpl_newclienttips";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_DETAIL);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The setting is written only when the box is ticked; leaving it unticked never clears a
        // value saved earlier.
        Boolean noNotify = (Boolean) this.getModel().getValue(BTN_NONOTIFY);
        if (noNotify)
            UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), NOTIFY_UNIQUE_KEY, Boolean.TRUE.toString());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        String btKey = ctl.getKey();
        switch (btKey) {
            case BTN_DETAIL:
                // 打开通知详情链接
                this.getView().openUrl("https://support.example/article/480418938422175744");
                this.getView().close();
                break;
            default:
                break;
        }
    }


}
