/* Stand-in (host platform): the runtime entity types, built from the entity definitions (kd.bos.host.orm.Definitions). */
package kd.bos.entity;


import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;

public class EntityMetadataCache {

    static {
        Orm.init();
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return Definitions.type(entityName);
    }

    /** The base data type narrowed to the given fields (the key, number and name stay). */
    @SuppressWarnings("unchecked")
    public static <T extends MainEntityType> T getSubDataEntityType(String entityName, java.util.Collection<String> fields) {
        MainEntityType full = getDataEntityType(entityName);
        if (!(full instanceof BasedataEntityType) || fields == null || fields.isEmpty()) {
            return (T) full;
        }
        BasedataEntityType b = (BasedataEntityType) full;
        RefEntityType sub = new RefEntityType(b);
        sub.getProperties().removeIf(p -> !keep(p, b, fields));
        return (T) sub;
    }

    private static boolean keep(IDataEntityProperty p, BasedataEntityType b, java.util.Collection<String> fields) {
        String n = p.getName();
        return p == b.getPrimaryKey() || n.equals(b.getNumberProperty()) || n.equals(b.getNameProperty()) || fields.contains(n);
    }

    /** The version of a form's runtime metadata: it changes when the definitions are loaded again. */
    public static String getRuntimeMetadataVersion(String formId) {
        return Integer.toHexString(System.identityHashCode(getDataEntityType(formId)));
    }

}
