/* Stand-in (host platform): the runtime type of an entry (rows under the main entity). */
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }
}
