/* Stand-in (host platform): a combo field holding several values, comma-separated. */
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
}
