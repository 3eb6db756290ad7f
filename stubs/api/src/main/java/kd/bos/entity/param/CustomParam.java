/* Stand-in (host platform): a request for the custom system parameters (all of them: the stand-in's settings). */
package kd.bos.entity.param;

public class CustomParam {
}
