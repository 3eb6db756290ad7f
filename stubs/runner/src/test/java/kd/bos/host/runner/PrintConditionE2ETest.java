package kd.bos.host.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.host.db.Store;

/** Print conditions (issue 10): the setup form and the service, run from seeded bills and templates. */
class PrintConditionE2ETest {

    private static String run(String script) throws Exception {
        Store.reset();
        String out = Runner.run(Scripts.read("printcondition", "seed.txt", script));
        assertFalse(out.contains("error:"), out);
        return out;
    }

    @Test
    void treeSearchLoadsConditionsAndWarnsOfUnusableTemplates() throws Exception {
        String out = run("tree.txt");
        assertTrue(out.contains("tree tree add [cloud_C1=财务云]"), out);
        assertTrue(out.contains("tree tree add [menu_E1=收款单, menu_E2=付款单]\n"), out);
        assertFalse(out.contains("menu_E1=收款单, menu_E1=收款单"), out);
        assertTrue(out.contains("item addrow cancelled") && out.contains("item deleterow cancelled"), out);
        List<String> focus = out.lines().filter(l -> l.startsWith("tree tree focus menu_")).collect(Collectors.toList());
        assertEquals(List.of("tree tree focus menu_E1", "tree tree focus menu_E2", "tree tree focus menu_E1", "tree tree focus menu_E2"), focus);
        assertTrue(out.contains("combo filtertemplateid [TA=大额模板, TB=普通模板, TO=旧模板]\n"), out);
        assertTrue(out.contains("combo filtertemplateid [TC=付款模板]"), out);
        // the stored rows are in the grid; TX is gone, and after refresh TB is disabled too
        assertTrue(out.contains("params={\"condition\":\"\",\"formid\":\"pc_bill\",\"name\":\"大额\"}"), out);
        assertEquals(3, out.split("tip: 存在被删除、被禁用或无权限的模板。").length - 1, out);
        assertTrue(out.contains("> item toolbarap refresh\ntip: 存在被删除、被禁用或无权限的模板。\ncombo filtertemplateid [TA=大额模板, TO=旧模板]\n"), out);
    }

    @Test
    void filterEditorResultIsWrittenIntoTheRow() throws Exception {
        String out = run("edit.txt");
        assertTrue(out.contains("> click filtername\ntip: 条件设置类型为空，请选择类型。"), out);
        assertTrue(out.contains("showForm bos_printfilterediter Modal params={\"condition\":\"\",\"formid\":\"pc_bill\",\"name\":\"\"} callback=filtername"), out);
        assertTrue(out.contains("params={\"condition\":\"{\\\"filterRow\\\":[{\\\"fieldName\\\":\\\"amount\\\",\\\"compareType\\\":\\\">\\\","
                + "\\\"value\\\":[\\\"100\\\"]}]}\",\"formid\":\"pc_bill\",\"name\":\"大额\"}"), out);
        assertTrue(out.endsWith("> click filtername\n"), out);
    }

    @Test
    void saveRefusesBadRowsThenInsertsAndUpdates() throws Exception {
        String out = run("save.txt");
        assertTrue(out.contains("errorNotification: 仅允许添加一条类型为【其它】的条件。"), out);
        assertEquals(2, out.split("errorNotification: 条件设置类型为空，请选择类型。").length - 1, out);
        assertTrue(out.contains("errorNotification: 启用条件时，打印模板不能为空。"), out);
        assertEquals(4, out.split("success: 保存成功。").length - 1, out);
        assertTrue(out.contains("E1 | pc_bill | 1 | [{\"id\":0,\"seq\":0,\"enable\":true,\"filtertype\":\"2\",\"filtername\":\"\","
                + "\"filtercondition\":\"\",\"filtertemplateid\":\"TB\"},{\"id\":0,\"seq\":0,\"enable\":false,\"filtertype\":\"1\""), out);
        assertTrue(out.contains("E1 | pc_bill | 0 | [{\"id\":0,\"seq\":0,\"enable\":true,\"filtertype\":\"2\",\"filtername\":\"\","
                + "\"filtercondition\":\"\",\"filtertemplateid\":\"TB\"}]\n> item advcontoolbarap deleterow\n"), out);
        // the emptied grid is saved with its priority off, and focusing the form again shows that
        assertTrue(out.endsWith("E1 | pc_bill | 0 | \n"), out);
    }

    @Test
    void serviceGroupsBillsByTheConditionTheyMeet() throws Exception {
        String out = run("service.txt").replaceAll("\"pageId\":\"page\\d+\"", "\"pageId\":\"page\"");
        assertTrue(out.contains("haveNewPrintCondition \"pc_bill\"\nresult: true"), out);
        assertTrue(out.contains("haveNewPrintCondition \"pc_pay\"\nresult: false"), out);
        assertTrue(out.contains("result: {\"jobs\":[{\"billIds\":[900000000011,900000000013],\"formId\":\"pc_bill\",\"name\":\"收款单\","
                + "\"pageId\":\"page\",\"printerId\":\"P1\",\"templateId\":\"TA\",\"workFlowParams\":{}},{\"billIds\":[900000000012,900000000014],"
                + "\"formId\":\"pc_bill\",\"name\":\"收款单\",\"pageId\":\"page\",\"printerId\":\"P1\",\"templateId\":\"TO\",\"workFlowParams\":{}}],"
                + "\"message\":\"\",\"status\":0,\"unMatchBillIds\":[],\"unUseTempIds\":[\"TA\"]}"), out);
        assertTrue(out.contains("result: {\"TA\":[900000000011,900000000013],\"TO\":[900000000012,900000000014]}"), out);
        assertTrue(out.contains("\"templateId\":\"TA\",\"workFlowParams\":{}}],\"message\":\"\",\"status\":0,"
                + "\"unMatchBillIds\":[900000000012,900000000014],\"unUseTempIds\":[\"TA\"]}\n> item advcontoolbarap addrow\n"), out);
        // rows sharing a template add up; the default's bills join the template's matched ones
        assertTrue(out.endsWith("result: {\"TA\":[900000000011,900000000013,900000000012],\"TO\":[900000000013,900000000014]}\n"), out);
    }
}
