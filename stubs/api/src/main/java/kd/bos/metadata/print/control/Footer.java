/* Stand-in (host platform): the page footer band of an old print template; holds controls. */
package kd.bos.metadata.print.control;

public class Footer extends BaseContainer<Object> {
}
