/* Stand-in (print engine): the registered extension facades; none are registered, so every list is empty. */
package kd.bos.print.api.facade;

import java.util.Collections;
import java.util.List;

public final class PrtFacadeFactory {

    private PrtFacadeFactory() {
    }

    public static List<IPrintControlModelFacade> getControlModelFacades() {
        return Collections.emptyList();
    }

    public static List<IPrintTemplateFacade> getAllPrintTemplateFacades() {
        return Collections.emptyList();
    }

    public static List<IPrtDataSourceFacade> getAllPrtDataSourceFacades() {
        return Collections.emptyList();
    }

    public static List<ITemplateUpgradeFacade> getAllTemplateUpgradeFacades() {
        return Collections.emptyList();
    }
}
