/* Stand-in (host platform): a column of a data grid. */
package kd.bos.metadata.print.control;

public class DataColumn extends LayoutColumn {
}
