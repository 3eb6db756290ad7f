/* Stand-in (print engine): the page header ("Header") or footer ("Footer") band of a template. */
package kd.bos.print.api.metedata.control;

public class HeaderFooter extends BaseControl {

    private static final long serialVersionUID = 1L;
}
