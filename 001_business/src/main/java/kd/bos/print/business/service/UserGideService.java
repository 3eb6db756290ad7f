/*
 * Records and checks whether the current user has finished a guide of a given type, using rows in
 * bos_prt_guide_record keyed by user id and type. isFinishGuide validates the type and then
 * queries for a matching row. finishGuide inserts a row only when the same query finds none.
 */
package kd.bos.print.business.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class UserGideService {

    /**
     * Accepts only the type strings "0" or "1"; any other value throws KDBizException before the
     * database is queried.
     */
    public static boolean isFinishGuide(String type) {
        validateParam(type);
        return isExistGuideRecord(type);
    }

    public static void finishGuide(String type) {
        long userId = RequestContext.get().getCurrUserId();
        boolean exist = isExistGuideRecord(type);
        // Writing only when no row matches user and type means repeated calls leave a single
        // record, and num is always written as 1.
        if (!exist) {
            // 落库
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("bos_prt_guide_record");
            obj.set("user", userId);
            obj.set("type", type);
            obj.set("createtime", new Date());
            obj.set("num", 1);
            SaveServiceHelper.save(new DynamicObject[] {obj});
        }
    }

    private static void validateParam(String type) {
        if (!StringUtils.equals("0", type) && !StringUtils.equals("1", type)) {
            throw new KDBizException("param of type is error.");
        }
    }

    private static boolean isExistGuideRecord(String type) {
        long userId = RequestContext.get().getCurrUserId();
        return QueryServiceHelper.exists("bos_prt_guide_record",
            new QFilter[] {new QFilter("user", "=", userId), new QFilter("type", "=", type)});
    }
}
