/* Stand-in (host platform): a layout grid of an old print template (rows of cells holding controls). */
package kd.bos.metadata.print.control;

public class LayoutGrid extends BaseGrid {
}
