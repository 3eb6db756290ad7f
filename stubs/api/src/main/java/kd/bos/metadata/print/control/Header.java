/* Stand-in (host platform): the page header band of an old print template; holds controls. */
package kd.bos.metadata.print.control;

public class Header extends BaseContainer<Object> {
}
