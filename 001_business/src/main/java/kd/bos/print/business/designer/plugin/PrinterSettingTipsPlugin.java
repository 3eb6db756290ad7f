/*
 * Tip form whose config button opens the printer settings form (bos_printsetting) modally, and
 * which closes itself once that form is closed. The "formid" parameter this form was opened with
 * is passed on to the settings form.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PrinterSettingTipsPlugin extends AbstractFormPlugin {

    private static final String CONFIG_BTN = "config_btn";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(CONFIG_BTN);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();
        if (CONFIG_BTN.equals(button.getKey())) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_printsetting");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("formid", getView().getFormShowParameter().getCustomParam("formid"));
            // The action id "printsetting" ties this callback to closedCallBack below, which
            // closes the tip form only for that id.
            CloseCallBack callBack = new CloseCallBack(this, "printsetting");
            parameter.setCloseCallBack(callBack);
            getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        if ("printsetting".equals(evt.getActionId())) {
            this.getView().close();
        }
    }

}
