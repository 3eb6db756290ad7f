/* Stand-in (host platform): a fixed label of an old print template. */
package kd.bos.metadata.print.control;

public class Label extends BaseControl<Object> {
}
