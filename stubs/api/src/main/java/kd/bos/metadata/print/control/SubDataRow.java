/* Stand-in (host platform): a row of a sub data grid. */
package kd.bos.metadata.print.control;

public class SubDataRow extends DataRow {
}
