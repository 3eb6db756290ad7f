/* Stand-in (host platform): a reference to the master record of base data. */
package kd.bos.entity.property;

public class MasterBasedataProp extends BasedataProp {
}
