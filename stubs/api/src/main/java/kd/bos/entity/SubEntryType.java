/* Stand-in (host platform): the runtime type of a sub-entry (rows under an entry row). */
package kd.bos.entity;

public class SubEntryType extends EntryType {
}
