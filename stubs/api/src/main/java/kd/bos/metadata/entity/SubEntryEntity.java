/* Stand-in (host platform): a sub-entry (an entry of an entry) of an entity's design metadata. */
package kd.bos.metadata.entity;

public class SubEntryEntity extends EntryEntity {
}
