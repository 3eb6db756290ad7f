/* Stand-in (host platform): runs an operation (save, submit, audit, delete, ...) on given entities through the ORM. */
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;

/**
 * Runs an operation on given entities through the stand-in's ORM: save; submit,
 * audit, unsubmit, unaudit (the bill status, else the "status" field, set to B, C, A, A, then saved);
 * enable, disable (the "enable" field set to 1 or 0, then saved); delete. Other operation keys change
 * nothing. Each entity that fails is an error of the result.
 */
public class OperationServiceHelper {
    private static final Map<String, String> STATUS = Map.of("submit", "B", "audit", "C", "unsubmit", "A", "unaudit", "A");

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        result.setBillCount(dataEntities.length);
        for (DynamicObject obj : dataEntities) {
            try {
                IDataEntityType type = obj.getDataEntityType();
                if ("delete".equals(operationKey)) {
                    Orm.delete(type, new Object[]{obj.getPkValue()});
                } else if ("save".equals(operationKey) || STATUS.containsKey(operationKey)
                        || "enable".equals(operationKey) || "disable".equals(operationKey)) {
                    if (STATUS.containsKey(operationKey)) {
                        obj.set(statusField(entityNumber, obj), STATUS.get(operationKey));
                    } else if (!"save".equals(operationKey)) {
                        obj.set("enable", "enable".equals(operationKey) ? "1" : "0");
                    }
                    Orm.save(type, new Object[]{obj});
                }
                result.getSuccessPkIds().add(obj.getPkValue());
            } catch (RuntimeException e) {
                result.addErrorInfo(new OperateErrorInfo(obj.getPkValue(), e.getMessage() == null ? e.toString() : e.getMessage()));
            }
        }
        return result;
    }

    private static String statusField(String entity, DynamicObject obj) {
        if (Definitions.exists(entity) && Definitions.type(entity) instanceof BillEntityType) {
            String billStatus = ((BillEntityType) Definitions.type(entity)).getBillStatus();
            if (billStatus != null) {
                return billStatus;
            }
        }
        return obj.containsProperty("billstatus") ? "billstatus" : "status";
    }
}
