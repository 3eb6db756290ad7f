/* Stand-in (host platform): the runtime type of a bill's link entry. */
package kd.bos.entity;

public class LinkEntryType extends EntryType {
}
