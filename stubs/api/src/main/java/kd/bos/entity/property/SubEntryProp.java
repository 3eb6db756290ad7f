/* Stand-in (host platform): a sub-entry under an entry row. */
package kd.bos.entity.property;

public class SubEntryProp extends EntryProp {
}
