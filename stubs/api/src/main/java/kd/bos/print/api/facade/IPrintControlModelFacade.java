/* Stand-in (print engine): an extension point that may change the designer's control properties as they are read. */
package kd.bos.print.api.facade;

import java.util.List;
import java.util.Map;

public interface IPrintControlModelFacade {

    /** Called with the properties a control inherits, before they are added. */
    void beforeAddProps(List<Map> properties);

    /** Called with one property of a control, before it is added. */
    void beforeAddProp(Map property);
}
