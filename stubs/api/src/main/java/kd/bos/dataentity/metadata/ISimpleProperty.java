/* Stand-in (host platform): a property holding one plain value. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    boolean isPrimaryKey();

    boolean isLocalizable();
}
