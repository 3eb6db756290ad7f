/* Stand-in (host platform): an item of an entity's design metadata (an entity, entry or field; T: its runtime property). */
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

public class EntityItem<T> extends AbstractElement {
}
