/* Stand-in (host platform): a data grid nested in a cell of a data grid (a sub-entry's rows). */
package kd.bos.metadata.print.control;

public class SubDataGrid extends DataGrid {
}
