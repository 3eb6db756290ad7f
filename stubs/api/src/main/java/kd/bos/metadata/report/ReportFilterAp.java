/* Stand-in (host platform): the filter panel of a report form; its children are the filter fields' controls. */
package kd.bos.metadata.report;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

public class ReportFilterAp extends ContainerAp<Container> {
}
