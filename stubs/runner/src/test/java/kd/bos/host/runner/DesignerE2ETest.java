package kd.bos.host.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.db.Store;

/** The print designer (ide_printdesigner) and its dialogs, on a bill and a template of the run's own making. */
class DesignerE2ETest {

    private static String run(String job) throws Exception {
        Store.reset();
        return Runner.run(Scripts.read("designer", "seed.txt", job));
    }

    /** What the action printed: the lines after its n-th occurrence (from 1) up to the next action. */
    private static String after(String out, String action, int n) {
        int i = -1;
        for (int k = 0; k < n; k++) {
            i = out.indexOf("> " + action + "\n", i + 1);
        }
        int start = i + action.length() + 3;
        int end = out.indexOf("\n> ", start);
        return out.substring(start, end < 0 ? out.length() : end + 1);
    }

    /** The last "open" the designer's client received. */
    private static JSONObject opened(String out) {
        String line = out.substring(out.lastIndexOf("client printdesigner.open ") + 26);
        return JSON.parseObject(line.substring(0, line.indexOf('\n')));
    }

    private static List<String> paths(JSONArray nodes, String prefix, List<String> into) {
        for (Object o : nodes) {
            JSONObject n = (JSONObject) o;
            into.add(prefix + n.getString("Key") + "=" + n.getString("Name"));
            if (n.getJSONArray("Items") != null) {
                paths(n.getJSONArray("Items"), prefix + n.getString("Key") + "/", into);
            }
        }
        return into;
    }

    @Test
    void openSendsTheTemplateFlagsDataSourceTreeAndFunctionsBothWays() throws Exception {
        String out = run("open.txt");
        String library = after(out, "open ide_printdesigner {\"id\": \"S1\", \"tplType\": \"PrintTplMetadata\"}", 1);
        assertTrue(library.startsWith("text templatename 库模板\nclient printdesigner.open {\"Datasource\":[{\"DsType\":\"Sys\"")
                && library.contains("}],\"Function\":[") && library.endsWith("visible false plugin,template,wfsetting\n"), library);
        assertTrue(out.contains("visible true wfsetting\ntext templatename 演示模板\n"), out);
        JSONObject open = opened(out);
        assertEquals("billno", open.getJSONObject("Metadata").getJSONArray("pages").getJSONArray(0).getJSONObject(0).getString("bindField"));
        assertEquals("zh_CN", open.getJSONObject("Metadata").getJSONObject("paper").getString("language"));
        assertEquals(Boolean.TRUE, open.get("IsFirstVisit"));
        assertFalse(open.getJSONArray("Function").isEmpty());
        List<String> tree = paths(open.getJSONArray("Datasource"), "", new ArrayList<>());
        assertTrue(tree.containsAll(List.of("$DsKey=[System]/=getPageNumber()=当前页码", "demo_bill=演示单据", "demo_bill/billno=单据编号",
                "demo_bill/amount=金额", "demo_bill/bizdate=业务日期", "demo_bill/customer/number=编码", "demo_bill/entryentity/qty=数量",
                "demo_bill/subentryentity/lot=批号", "demo_bill/attachpanel/attachmentpanel=attachmentpanel",
                "demo_bill/workflow/activity/audit1/assignee=处理人")), tree.toString());

        System.setProperty("print.useSimpleDs", "false");
        try {
            tree = paths(opened(run("open.txt")).getJSONArray("Datasource"), "", new ArrayList<>());
        } finally {
            System.clearProperty("print.useSimpleDs");
        }
        assertTrue(tree.containsAll(List.of("demo_bill/customer/number=客户.编码", "demo_bill/entryentity/qty=数量",
                "demo_bill/subentryentity/lot=批号", "demo_bill/workflow/approveline/message=审批意见")), tree.toString());
        assertFalse(tree.toString().contains("attachpanel"), tree.toString());
    }

    @Test
    void openIsRefusedWithoutThePermissionWhenTheTenantLimitsIt() throws Exception {
        System.setProperty("print.limit", "true");
        System.setProperty("permission.denied", "47150e89000000ac");
        try {
            String out = run("guide.txt");
            assertTrue(out.contains("> open ide_printdesigner {\"id\": \"T1\"}\nerror: 无权限访问打印模板\n"), out);
        } finally {
            System.clearProperty("print.limit");
            System.clearProperty("permission.denied");
        }
    }

    @Test
    void saveWritesTheTemplateAndRefusesWhatItMayNotSave() throws Exception {
        String out = run("save.txt");
        assertEquals("text templatename 新模板\nsuccess: 保存成功。\n", after(out, "click save", 1));
        JSONObject reopened = opened(out).getJSONObject("Metadata");
        assertEquals("新模板", reopened.getString("name"));
        assertEquals("amount", reopened.getJSONArray("pages").getJSONArray(0).getJSONObject(1).getString("bindField"));
        assertEquals("error: 模板编码已存在，请重新输入。\n", after(out, "click save", 2));
        assertEquals("errorNotification: 模板不存在，或已被删除。\n", after(out, "click save", 3));
        assertEquals("errorNotification: 系统预置模板不支持修改，可通过复制模板后修改。\n", after(out, "click save", 4));
        assertEquals("errorNotification: 系统预置模板不支持修改，可通过复制模板后修改。\n", after(out, "click save", 5));
        assertTrue(out.contains("fid | flocaleid | fname\nT1 | zh_CN | 新模板\n"), out);
        assertTrue(after(out, "open ide_printdesigner {\"id\": \"T1\"}", 3).startsWith("errorNotification: 系统预置模板不支持修改，可通过复制模板后修改。\n"), out);
    }

    @Test
    void previewChecksTheContentFirst() throws Exception {
        String out = run("preview.txt");
        String[] messages = {"模板编码不允许为空，请检查。", "编码必须由小写字母、数字或下划线组成。", "模板名称不允许为空，请检查。",
            "标识不允许重复【a】，请检查。", "控件溢出画布可打印区域，请调整模板。", "字段【a】的数据源不存在，请检查。", "公式中【公式字段】字段已被删除。"};
        for (int i = 0; i < messages.length; i++) {
            assertEquals("error: " + messages[i] + "\n", after(out, "click preview", i + 1));
        }
        String valid = after(out, "click preview", messages.length + 1);
        assertTrue(valid.startsWith("openUrl http://localhost:8080/host/tempfile/download.do?"), valid);
    }

    @Test
    void changingTheLanguageSavesThePostedContentAndSendsTheTemplateInTheNewLanguage() throws Exception {
        String out = run("lang.txt");
        String toEnglish = after(out, "event changePLang {\"language\":\"en_US\"}", 1);
        assertTrue(toEnglish.contains("\"bindText\":\"单据编号\"") && toEnglish.contains("\"language\":\"en_US\""), toEnglish);
        String english = after(out, "event changePLang {\"language\":\"en_US\"}", 2);
        assertTrue(english.startsWith("text templatename Demo\n") && english.contains("\"bindText\":\"Bill No\""), english);
        String back = out.substring(out.indexOf("success: 保存成功。"));
        assertTrue(back.startsWith("success: 保存成功。\ntext templatename 演示模板\n") && back.contains("\"bindText\":\"单据编号\""), back);
        String refused = out.substring(out.lastIndexOf("> event changePLang"));
        assertTrue(refused.contains("errorNotification: 模板编码已存在，请重新输入。\n") && refused.contains("\"language\":\"en_US\""), refused);
    }

    @Test
    void pluginsLibraryTemplateAndWorkflowParametersGoIntoTheTemplate() throws Exception {
        String out = run("dialogs.txt");
        assertTrue(out.contains("showForm ide_plugins Modal params={\"value\":[]} callback=addPlugin"), out);
        assertTrue(out.contains("showForm bos_newtpl_guide Modal caption=模板库 params={\"entityId\":\"DEMOBILL\",\"formId\":\"demo_bill\","
                + "\"sTplId\":null,\"tplId\":\"T1\",\"tplKey\":\"tpl_demo\",\"tplName\":{\"zh_CN\":\"演示模板\"}} callback=switchSTpl"), out);
        assertTrue(out.contains("client printdesigner.updateMeta {\"pages\":[[{\"height\":10,\"id\":\"s1\",\"key\":\"title\",\"parentId\":\"pS\""), out);
        assertTrue(out.contains("\"paper\":{\"height\":148.0,\"id\":\"pS\",\"key\":\"tpl_demo\",\"language\":\"zh_CN\""), out);
        String saved = after(out, "sql select fstplid, fdata from t_svc_printmeta where fid = 'T1'", 1);
        assertTrue(saved.contains("S1 | ") && saved.contains("\"plugins\":\"[{\\\"FPlugin\\\":\\\"demo.PrintPlugin\\\",\\\"Enabled\\\":true}]\"")
                && saved.contains("\"wfParam\":{\"printScope\":\"withHistory\",\"includeUserNode\":true,\"includeImg\":true"), saved);
        String again = after(out, "click wfsetting", 2);
        assertTrue(again.contains("params={\"approveLineSort\":\"default\",\"approveLineType\":\"all\",\"includeCall\":false,"
                + "\"includeImg\":true,\"includeUserNode\":true,\"printScope\":\"withHistory\"} callback=wfSetting"), again);
        assertTrue(out.endsWith("returnData {\"approveLineSort\":\"default\",\"approveLineType\":\"all\",\"includeCall\":false,"
                + "\"includeImg\":true,\"includeUserNode\":true,\"printScope\":\"withHistory\"}\nclose bos_wf_prtparam\n"), out);
    }

    @Test
    void linkedAndCustomDataSourcesAreCheckedAndSentToTheTree() throws Exception {
        String out = run("ds.txt");
        assertTrue(out.contains("client printdesigner.updateDs {\"Ref\":[{\"DsType\":\"Ref\",\"Icon\":\"yinrushujuyuan\",\"IsDataGridDs\":true,"
                + "\"IsDs\":true,\"Items\":[{\"Icon\":\"wenben3\",\"InitAttr\":{\"TextFormat\":\"Text\"},\"IsField\":true,\"Key\":\"billno\","
                + "\"Name\":\"订单号\""), out);
        assertTrue(out.contains("\"Key\":\"demo_order\",\"Name\":\"关联订单\""), out);
        assertTrue(out.contains("params={\"data\":null,\"dsList\":[\"demo_bill\",\"$DsKey=[System]\",\"demo_order\"]} callback=modifyCustomDataSource"), out);
        assertTrue(out.contains("message:  | 数据源“cds”:字段“f1”已存在或与数据源编码重复；\r\n数据源“demo_order”:编码已存在；\r\n数据源“empty”:字段不允许为空；\n"), out);
        String ok = after(out, "click btnok", 2);
        assertTrue(ok.contains("client printdesigner.updateDs {\"Custom\":[{\"DsType\":\"Custom\"") && ok.contains("\"Key\":\"f2\",\"Name\":\"字段2\"")
                && ok.contains("\"Key\":\"cds\",\"Name\":\"自定义\""), ok);
        String sort = after(out, "event prtGridSortFields {\"dataSource\": \"cds\", \"id\": \"g1\"}", 1);
        assertTrue(sort.contains("\"Key\":\"f1\"") && sort.contains("\"Key\":\"f2\""), sort);
    }

    @Test
    void gridSortFilterAndFileNameDialogsAnswerTheDesigner() throws Exception {
        String out = run("grid.txt");
        assertTrue(out.contains("combo bindfield [seq=序号, material=物料, qty=数量]"), out);
        assertTrue(out.contains("tip: 最大支持5个排序字段\noperation newentry cancelled"), out);
        assertTrue(out.contains("client printdesigner.updateSortFields {\"dataGridId\":\"g1\",\"sortSettings\":[{\"bindField\":\"material\","
                + "\"bindName\":\"物料\",\"dataSource\":\"demo_bill.entryentity\",\"orderBy\":\"desc\"},{\"bindField\":\"qty\",\"bindName\":\"数量\","
                + "\"dataSource\":\"demo_bill.entryentity\",\"orderBy\":\"asc\"},"), out);
        assertTrue(out.contains("showForm bos_printfilterediter Modal caption=过滤条件设置 params={\"condition\":\"c1\",\"dataGridId\":\"g1\","
                + "\"filterEntityNumber\":\"entryentity\",\"formid\":\"demo_bill\",\"name\":\"qty>1\"} callback=modifyFilterSettings"), out);
        assertTrue(out.contains("client printdesigner.updateFilterSetting {\"condition\":\"c2\",\"name\":\"qty>2\"}"), out);
        assertTrue(out.contains("params={\"fileName\":\"bill_{billno}\",\"fileNameEncode\":null,\"formId\":\"demo_bill\"} callback=fileNameSetting"), out);
        assertTrue(out.endsWith("client printdesigner.updateFileName {\"fileName\":\"bill_{billno}_v2\"}\n"), out);
    }

    @Test
    void guidesAreRememberedAndHelpLinksOpen() throws Exception {
        String out = run("guide.txt");
        assertTrue(out.contains("> event clickTipsLink tableTail\nopenUrl https://help.example/knowledge/specialDetail/164785655732573952"
                + "?category=198070881598520832&id=450969772042206208&productLineId=29\n"), out);
        assertTrue(out.contains("> click helper\nopenUrl https://help.example/knowledge/specialDetail/164785655732573952\n"), out);
        JSONObject open = opened(out);
        assertEquals(Boolean.FALSE, open.get("IsFirstVisit"));
        assertEquals(Boolean.FALSE, open.get("IsFirstUseGrid"));
    }

    @Test
    void theControlModelHasEachControlWithItsPropertiesAndTheFontList() throws Exception {
        String out = run("model.txt");
        String result = out.substring(out.lastIndexOf("result: ") + 8).trim();
        assertFalse(result.contains("${{FontName}}"), result);
        JSONObject model = JSON.parseObject(result);
        assertEquals("[{\"Code\":\"myfont\",\"Name\":\"MyFont\"}]", model.getJSONArray("FontMapping").toJSONString());
        String fonts = "[{\"IsCustom\":false,\"Name\":\"宋体\",\"Value\":\"宋体\"},{\"IsCustom\":true,\"Name\":\"我的字体\",\"Value\":\"MyFont\"}]";
        List<String> props = new ArrayList<>();
        for (Object category : model.getJSONArray("Controls")) {
            for (Object c : ((JSONObject) category).getJSONArray("Items")) {
                for (Object g : ((JSONObject) c).getJSONArray("Properties")) {
                    for (Object n : ((JSONObject) g).getJSONArray("Nodes")) {
                        JSONObject editor = ((JSONObject) n).getJSONObject("Editor");
                        Object values = editor.get("Enum") instanceof JSONArray ? editor.getJSONArray("Enum").size() : "-";
                        if ("fontName".equals(((JSONObject) n).getString("Id"))) {
                            assertEquals(fonts, JSON.toJSONString(editor.getJSONArray("Enum"), com.alibaba.fastjson.serializer.SerializerFeature.MapSortField));
                        }
                        props.add(((JSONObject) c).getString("Id") + "." + ((JSONObject) n).getString("Id") + "=" + values);
                    }
                }
            }
        }
        assertTrue(props.containsAll(List.of("Text.x=-", "Text.bindField=-", "Text.fontName=2", "Text.dateFormat=28", "Text.timeFormat=8",
                "Text.horAlignment=3", "Image.bindType=2", "Barcode.codeType=3", "QRCode.dataSource=-", "LayoutGrid.border=-",
                "DataGrid.sortSettings=-", "SubDataGrid.subGridDirection=2", "Paper.language=2", "Header.height=-", "Footer.height=-",
                "LayoutCell.fontName=2", "DataCell.bindField=-")), props.toString());
        assertFalse(props.contains("Header.x=-") || props.contains("DataGrid.bindField=-"), props.toString());
    }

    @Test
    void eachTemplatesDataSourceTreeIsBuiltWithItsOwnFormsSettings() throws Exception {
        System.setProperty("print.useSimpleDs", "false");
        List<String> tree;
        try {
            tree = paths(opened(run("forms.txt")).getJSONArray("Datasource"), "", new ArrayList<>());
        } finally {
            System.clearProperty("print.useSimpleDs");
        }
        assertTrue(tree.contains("demo_note/billno=单据编号") && !tree.contains("demo_note/memo=备注"), tree.toString());
    }
}
