/* Stand-in (host platform): the type of a data entity: its table (alias), primary key and properties. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
    String getAlias();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    IDataEntityType getParent();

    LocaleString getDisplayName();

    String getDBRouteKey();

    String getExtendName();

    Object createInstance();
}
