/* Stand-in (host platform): a data grid of an old print template: title, detail and total rows over an entry (its data source). */
package kd.bos.metadata.print.control;

public class DataGrid extends BaseGrid {
}
