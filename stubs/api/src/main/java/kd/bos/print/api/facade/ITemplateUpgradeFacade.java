/* Stand-in (print engine): an extension point of the upgrade from old-style to new templates. */
package kd.bos.print.api.facade;

import java.util.Map;

public interface ITemplateUpgradeFacade {

    /** Whether the old template has business plug-ins (null: this facade does not know). */
    Boolean notifyByPluginUpgrade(String tplId);

    /** Called after each control was converted ("convertResult", "context", "sourceControl"). */
    void afterCtrlConvert(Map<String, Object> params);
}
