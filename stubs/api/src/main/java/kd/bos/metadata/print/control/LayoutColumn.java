/* Stand-in (host platform): a column of a layout grid (its width); cells find their column by index. */
package kd.bos.metadata.print.control;

public class LayoutColumn extends BaseControl<Object> {
}
