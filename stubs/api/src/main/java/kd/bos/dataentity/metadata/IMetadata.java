/* Stand-in (host platform): something of the data model that has a name. */
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
