/*
 * Stand-in (host platform): the plug-in of the platform's disclaimer form bos_dutystate. Its OK button
 * stores the user's answer as the user setting "<userId><formId>userDutyState" = "checkboxfield" followed
 * by "True" (the box ticked) or "False", and closes the form.
 */
package kd.bos.host.forms;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class DutyStatePlugin extends AbstractFormPlugin {
    private static final String FIELD = "checkboxfield";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        long userId = RequestContext.get().getCurrUserId();
        String key = userId + getView().getFormShowParameter().getFormId() + "userDutyState";
        UserConfigServiceHelper.setSetting(userId, key, FIELD + (Boolean.TRUE.equals(getModel().getValue(FIELD)) ? "True" : "False"));
        getView().close();
    }
}
