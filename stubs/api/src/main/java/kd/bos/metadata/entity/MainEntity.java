/* Stand-in (host platform): the main entity (header) of an entity's design metadata. */
package kd.bos.metadata.entity;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public class MainEntity extends Entity<MainEntityType, EntryProp> {
}
