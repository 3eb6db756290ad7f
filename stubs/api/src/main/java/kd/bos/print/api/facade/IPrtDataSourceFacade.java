/*
 * Stand-in (print engine): an extension point over the designer's data-source tree: it may supply the
 * entity type, filter entities and fields, rename or change field nodes, or build the whole list.
 */
package kd.bos.print.api.facade;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public interface IPrtDataSourceFacade {

    /** The data sources for an entity, or null to keep the given ones. */
    List buildCustomDs(String entityId, List dataSource);

    /** Which entity types to leave out, or null for the default filter. */
    Predicate<kd.bos.entity.EntityType> entityTypeFilter();

    /** A display name for a complex property's node, or blank to keep the default. */
    String getContainDisplayName(kd.bos.dataentity.metadata.IDataEntityProperty property,
            kd.bos.dataentity.metadata.IDataEntityType dataEntityType);

    boolean isShowFieldNode(kd.bos.dataentity.metadata.IDataEntityType dataEntityType,
            kd.bos.dataentity.metadata.IDataEntityProperty property, String parentKey);

    void modifyFieldNode(Map node, kd.bos.dataentity.metadata.IDataEntityProperty property,
            kd.bos.dataentity.metadata.IDataEntityType dataEntityType);

    kd.bos.entity.MainEntityType getDataEntityType(String number);
}
