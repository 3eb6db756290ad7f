package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.service.dataprovider.convert.ConvertParam;
import kd.bos.print.service.dataprovider.convert.PropConvertProxy;
import kd.bos.print.service.dataprovider.typeparse.TypeParserFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 打印取数：按数据源取单据的数据行（单据头一行，单据体每行一行），字段经PropConvertProxy转换为打印字段；
 * 审批路线、审批节点数据源取流程审批意见
 */
public class PrintDataProvider {

    private PrintDataProvider() {
    }

    /**
     * @param formId 单据标识
     * @param pkId 单据主键
     * @param dsType 数据源类型
     * @param dataSource 数据源：单据标识，或 单据标识.单据体[.子单据体]
     * @param fields 使用的字段，基础资料属性以点号相连
     * @param wfParams 模板的工作流打印参数
     */
    public static List<DataRowSet> getDataRowSets(String formId, Object pkId, String dsType, String dataSource,
        Set<String> fields, Map<String, Object> wfParams) {
        if ("Approveline".equals(dsType) || "Approveactivity".equals(dsType)) {
            WorkflowDataSource wfDataSource = new WorkflowDataSource();
            wfDataSource.setBusinessKey(pkId == null ? null : String.valueOf(pkId));
            wfDataSource.setFormId(formId);
            wfDataSource.setWorkFlowParams(wfParams);
            return "Approveline".equals(dsType) ? WorkflowDataProvider.getWorkflowApproveLine(wfDataSource)
                : WorkflowDataProvider.getWorkflowApproveActivity(wfDataSource);
        }
        List<DataRowSet> rowSets = new ArrayList<>();
        DynamicObject bill = pkId == null ? null : BusinessDataServiceHelper.loadSingle(pkId, formId);
        if (bill == null) {
            return rowSets;
        }
        // 打印次数按本次打印计
        TypeParserFactory.getTypeParser(TypeParserFactory.PRINT_COUNT, fields, bill.getDynamicObjectType())
            .processTypeField(bill, fields);
        List<DynamicObject> rows = Collections.singletonList(bill);
        String[] path = dataSource.split("\\.");
        for (int i = 1; i < path.length; i++) {
            List<DynamicObject> children = new ArrayList<>();
            for (DynamicObject row : rows) {
                children.addAll(row.getDynamicObjectCollection(path[i]));
            }
            rows = children;
        }
        for (DynamicObject row : rows) {
            DataRowSet rowSet = new DataRowSet();
            for (String fieldKey : fields) {
                rowSet.put(fieldKey, convert(bill, row, fieldKey));
            }
            rowSets.add(rowSet);
        }
        return rowSets;
    }

    /**
     * 沿基础资料取到字段所在对象，转换其属性值
     */
    private static Field convert(DynamicObject bill, DynamicObject row, String fieldKey) {
        DynamicObject obj = row;
        String[] names = fieldKey.split("\\.");
        for (int i = 0; i < names.length; i++) {
            DynamicProperty prop = obj.getDynamicObjectType().getProperty(names[i]);
            if (prop == null) {
                return NullField.get();
            }
            Object value = obj.get(prop);
            if (i < names.length - 1 && value instanceof DynamicObject) {
                obj = (DynamicObject)value;
                continue;
            }
            return PropConvertProxy.convertToField(new ConvertParam(new PropertyObject(prop, value, null), bill, obj, fieldKey));
        }
        return NullField.get();
    }
}
