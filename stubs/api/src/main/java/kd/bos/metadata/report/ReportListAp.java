/* Stand-in (host platform): the list of a report form; its children are the report columns' controls. */
package kd.bos.metadata.report;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

public class ReportListAp extends ContainerAp<Container> {
}
