/*
 * Runs the dialog for the approval-flow print parameters: six settings covering scope, approval
 * line type and sort, and whether to include user nodes, images and calls. afterCreateNewData
 * prefills each field from the custom parameter of the same name in camel case. OK reads the six
 * values back, returns them to the parent under the same camel-case keys, and closes the dialog.
 * Cancel closes it without returning anything.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 审批流信息参数界面
 */
public class WFParamSettingPlugin extends AbstractFormPlugin {
	protected static final String BTN_CANCEL = "btncancel";
	protected static final String BTN_OK = "btnok";

	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] { BTN_CANCEL, BTN_OK });
	}

	/**
	 * Each parameter is copied only when present, so any key the opener leaves out keeps the
	 * model's default value.
	 */
	public void afterCreateNewData(EventObject e) {
		Map params = this.getView().getFormShowParameter().getCustomParams();
		if (params != null) {
			Object printScope = params.get("printScope");
			if (printScope != null) {
				this.getModel().setValue("printscope", printScope);
			}
			Object approveLineType = params.get("approveLineType");
			if (approveLineType != null) {
				this.getModel().setValue("approvelinetype", approveLineType);
			}
			Object approveLineSort = params.get("approveLineSort");
			if (approveLineSort != null) {
				this.getModel().setValue("approvelinesort", approveLineSort);
			}
			Object includeUserNode = params.get("includeUserNode");
			if (includeUserNode != null) {
				this.getModel().setValue("includeusernode", includeUserNode);
			}
			Object includeImg = params.get("includeImg");
			if (includeImg != null) {
				this.getModel().setValue("includeimg", includeImg);
			}
            Object includeCall = params.get("includeCall");
            if (includeCall != null) {
                this.getModel().setValue("includecall", includeCall);
            }
		}

	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		// The key is lower-cased before matching, so buttons keyed with any letter case still
		// reach the lowercase constants.
		String key = control.getKey().toLowerCase();
		switch (key) {
		case BTN_CANCEL:
			this.getView().close();
			break;
		case BTN_OK:
			this.botOk();
			break;
		default:
			break;
		}
	}

	private void botOk() {
		Map<String, Object> result = new HashMap<String, Object>(6);
		// Any failed cast lands in the catch, such as a non-boolean value or unboxing a null
		// checkbox value. In that case only the message is shown, nothing is returned and the
		// dialog stays open.
		try {
			String printScope = (String) this.getModel().getValue("printscope");
			String approveLineType = (String) this.getModel().getValue("approvelinetype");
			String approveLineSort = (String) this.getModel().getValue("approvelinesort");
			boolean includeUserNode = (boolean) this.getModel().getValue("includeusernode");
            boolean includeImg = (boolean) this.getModel().getValue("includeimg");
            boolean includeCall = (boolean) this.getModel().getValue("includecall");
			result.put("printScope", printScope);
			result.put("approveLineType", approveLineType);
			result.put("approveLineSort", approveLineSort);
			result.put("includeUserNode", Boolean.valueOf(includeUserNode));
            result.put("includeImg", Boolean.valueOf(includeImg));
            result.put("includeCall", Boolean.valueOf(includeCall));
		} catch (Exception e) {
			this.getView().showTipNotification(e.getMessage());
			return;
		}
		this.getView().returnDataToParent(result);
		this.getView().close();
	}

}
