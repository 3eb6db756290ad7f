/* Stand-in (host platform): a column of a sub data grid. */
package kd.bos.metadata.print.control;

public class SubDataColumn extends DataColumn {
}
