/* Stand-in (host platform): a price field. */
package kd.bos.entity.property;

public class PriceProp extends DecimalProp {
}
