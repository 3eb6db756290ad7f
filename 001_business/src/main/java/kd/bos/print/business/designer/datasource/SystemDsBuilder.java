/*
 * Supplies the fixed system-fields node of the print designer, shown under a localized "system
 * fields" name and the constant key sysKey. Its seven items are formula expressions for current
 * page, total pages, two page-label formats, print time, printer user and data row number. Each
 * item is paired with a localized label and a field type. The formulas are evaluated elsewhere;
 * here they are only listed as field keys.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class SystemDsBuilder extends BaseDsBuilder {

    private static final String PROJECT_NAME = "bos-print-business";
    public static final String sysKey = "$DsKey=[System]";

    @Override
    public void init() {
        // sysKey is public so other code can recognise the system node by its key.
        this.key = sysKey;
        this.name = ResManager.loadKDString("系统字段", "SystemDsBuilder_0", PROJECT_NAME);
        this.dsType = DsType.Sys;
    }

    @Override
    public List buildItems() {
        String key1 = "=getPageNumber()";
        String key2 = "=getPageTotal()";
        // These two formulas embed Chinese page wording in string literals, so the expression
        // itself is localized, not just its label.
        String key3 = ResManager.loadKDString("=\"第\" + getPageNumber() + \"/\" + getPageTotal() + \"页\"", "SystemDsBuilder_1", PROJECT_NAME);
        String key4 = ResManager.loadKDString("=\"第\" + getPageNumber() + \"页，共\" + getPageTotal() + \"页\"", "SystemDsBuilder_2", PROJECT_NAME);
        String key5 = "=now()";
        String key6 = "=getUserName()";
        String key7 = "=getRowNumber()";

        String value1 = ResManager.loadKDString("当前页码", "SystemDsBuilder_3", PROJECT_NAME);
        String value2 = ResManager.loadKDString("总页码", "SystemDsBuilder_4", PROJECT_NAME);
        String value3 = ResManager.loadKDString("页码：第X/Y页", "SystemDsBuilder_5", PROJECT_NAME);
        String value4 = ResManager.loadKDString("页码：第X页，共Y页", "SystemDsBuilder_6", PROJECT_NAME);
        String value5 = ResManager.loadKDString("打印时间", "SystemDsBuilder_7", PROJECT_NAME);
        String value6 = ResManager.loadKDString("打印人", "SystemDsBuilder_8", PROJECT_NAME);
        String value7 = ResManager.loadKDString("数据行行号", "SystemDsBuilder_9", PROJECT_NAME);
        // Items are added in a fixed order, which is the order they appear under the system node.
        List<Object> formulaNodes = new ArrayList<>(10);
        formulaNodes.add(createFieldNode(key1, value1, FieldType.Number));
        formulaNodes.add(createFieldNode(key2, value2, FieldType.Number));
        formulaNodes.add(createFieldNode(key3, value3, FieldType.Text));
        formulaNodes.add(createFieldNode(key4, value4, FieldType.Text));
        // Print time is typed Date so it is formatted as a date, unlike the text and number items.
        formulaNodes.add(createFieldNode(key5, value5, FieldType.Date));
        formulaNodes.add(createFieldNode(key6, value6, FieldType.Text));
        formulaNodes.add(createFieldNode(key7, value7, FieldType.Number));

        return formulaNodes;
    }
}
