/*
 * Stand-in (print engine): an extension point that serves old-style templates from elsewhere than the
 * form metadata; every method returns null (false) when it has nothing.
 */
package kd.bos.print.api.facade;

import java.util.Map;

public interface IPrintTemplateFacade {

    kd.bos.metadata.form.PrintMetadata beforeSearchPrintMetadata(String tplId);

    kd.bos.dataentity.entity.DynamicObject queryOne(String selectFields, kd.bos.orm.query.QFilter[] filters);

    kd.bos.dataentity.entity.DynamicObjectCollection query(String selectFields, kd.bos.orm.query.QFilter[] filters);

    kd.bos.dataentity.entity.DynamicObject loadSingleFromCache(String selectProperties, kd.bos.orm.query.QFilter[] filters);

    kd.bos.dataentity.entity.DynamicObject loadSingleFromCache(Object pk, String selectProperties);

    kd.bos.dataentity.entity.DynamicObject loadSingleFromCache(Object pk);

    kd.bos.dataentity.entity.DynamicObject[] load(String selectProperties, kd.bos.orm.query.QFilter[] filters, String orderBy);

    Map<Object, kd.bos.dataentity.entity.DynamicObject> loadFromCache(String selectProperties, kd.bos.orm.query.QFilter[] filters);

    boolean exists(Object templateId);
}
