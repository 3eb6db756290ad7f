package kd.bos.host.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.host.db.Store;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;

/** Old templates upgraded to the new format (wizard and conversion), and the upgrade services, run from scripts. */
class UpgradeE2ETest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    private static String run(String script) throws Exception {
        String out = Runner.run(Scripts.read("upgrade", script));
        assertFalse(out.contains("error:"), out);
        return out;
    }

    /** The new templates' JSON (the rows of "select fdata"), by number order. */
    private static List<JSONObject> templates(String out) {
        List<JSONObject> list = new ArrayList<>();
        for (String line : out.split("\n")) {
            if (line.startsWith("{\"formId\"")) {
                list.add(JSON.parseObject(line));
            }
        }
        return list;
    }

    private static JSONObject control(JSONObject tpl, String id) {
        return tpl.getJSONArray("pages").getJSONArray(0).stream().map(o -> (JSONObject) o)
                .filter(c -> id.equals(c.getString("id"))).findFirst().orElse(null);
    }

    @Test
    void oldTemplatesConvertWithPaperControlsBindingsAndPictures() throws Exception {
        String out = run("convert.txt");
        assertTrue(out.contains("\"compatibility\":1.00,\"differenceAnalysis\":\"\""), out);
        assertTrue(out.contains("\"compatibility\":0.95,\"differenceAnalysis\":\"子数据表格升级存在差异，可在画布中重新调整;\""), out);
        assertTrue(out.contains("\"compatibility\":0,\"differenceAnalysis\":\"模板已经升级过，不允许再次升级\""), out);
        assertTrue(out.contains("tpl_b5_NEW | B | demo_bill | 2\ntpl_grid_NEW | B | demo_bill | 2\n"), out);
        List<JSONObject> tpls = templates(out);
        JSONObject b5 = tpls.get(0);
        JSONObject grid = tpls.get(1);
        assertEquals("B5", b5.getJSONObject("paper").getString("paperType"));
        assertEquals(176f, b5.getJSONObject("paper").getFloatValue("width"));
        assertEquals(12f, b5.getJSONObject("paper").getFloatValue("marginLeft"));
        JSONObject text = control(b5, "t1");
        assertEquals("=$演示单.单据编号", text.getString("bindText"));
        assertEquals(10f, text.getFloatValue("x"));
        assertTrue(text.getBooleanValue("bold"));
        assertEquals("Amount", control(b5, "a1").getString("textFormat"));
        assertEquals("amount", control(b5, "a1").getString("bindField"));
        JSONObject number = control(b5, "n1");
        assertEquals("Number", number.getString("textFormat"));
        assertEquals(2, number.getIntValue("precision"));
        JSONObject style = number.getJSONObject("border").getJSONObject("style");
        assertEquals("dotted", style.getString("bottom"));
        assertEquals("dashed", style.getString("right"));
        JSONObject image = control(b5, "i1");
        assertEquals("upload", image.getString("bindType"));
        assertTrue(out.contains(image.getString("bindField") + " | 图片.png | /api/print/download.do?rcId=900"), out);
        assertEquals("Barcode", control(b5, "b1").getString("type"));
        assertEquals("M", control(b5, "q1").getString("errorCollect"));
        assertEquals("=$演示单.客户", control(grid, "lgr0c1").getString("bindText"));
        assertEquals("lgc1", control(grid, "lgr0c1").getString("columnId"));
        assertTrue(control(grid, "g1").getBooleanValue("autoAdjustHeight"));
        assertEquals("demo_bill.entryentity", control(grid, "g1").getString("dataSource"));
        assertEquals("Statistic", control(grid, "g1r2").getString("rowType"));
        assertEquals("sum", control(grid, "g1r2c1").getString("statType"));
        JSONObject sub = control(grid, "sg");
        assertEquals("SubDataGrid", sub.getString("type"));
        assertEquals("g1", sub.getString("parentGridId"));
        assertEquals("sg", control(grid, "sgr0").getString("parentId"));
        assertEquals("sg", control(grid, "sgc0").getString("parentId"));
        assertEquals("lot", control(grid, "sgr0c0").getString("bindField"));
        assertEquals("=$系统字段.当前页码", control(grid, "ft").getString("bindText"));
    }

    @Test
    void wizardUpgradesTheChosenTemplatesReportsAndReturnsTheKeptOnes() throws Exception {
        String out = run("wizard.txt");
        assertTrue(out.contains("tree tree focus app_APP1"), out);
        assertTrue(out.contains("> node app_APP2\ntree tree expand app_APP2\nlist billlistap 0 rows []"), out);
        assertTrue(out.contains("cellStyle updatedetail [{\"fieldKey\":\"textfield\",\"foreColor\":\"#1BA854\",\"row\":0},"
                + "{\"fieldKey\":\"textfield\",\"foreColor\":\"#FF991C\",\"row\":1},{\"fieldKey\":\"textfield\",\"foreColor\":\"#FF991C\",\"row\":2}]"), out);
        assertTrue(out.contains("> link cmd 2\nshowForm bos_update_report_info Modal params="), out);
        assertTrue(out.contains("showForm ide_formdesigner NewWindow params={\"bizappid\":\"APP1\",\"id\":\"OLD1\",\"number\":\"tpl_b5\"}"), out);
        String designer = out.substring(out.indexOf("showForm ide_printdesigner NewWindow params={\"id\":\"") + 51);
        String b5 = designer.substring(0, designer.indexOf('"'));
        assertTrue(out.contains("text successlabel 2"), out);
        assertTrue(out.contains("returnData {\"newTplIds\":[\"" + b5 + "\",\""), out);
        assertTrue(out.contains("close bos_tpl_update_tool\nlist billlistap 2 rows"), out);
        assertTrue(out.contains("tpl_b5_NEW\ntpl_gone\ntpl_grid\ntpl_grid_NEW\n"), out);
        assertTrue(out.contains("编码tpl_b5_NEW，升级打印模板。\n编码tpl_grid_NEW，升级打印模板。"), out);
        List<String> tips = new ArrayList<>();
        for (IFormView v : SessionManager.getCurrent().getViews()) {
            if ("bos_update_report_info".equals(((FormView) v).getFormId())) {
                for (DynamicObject row : v.getModel().getEntryEntity("detail")) {
                    tips.add(row.getString("name") + " | " + row.getString("result") + " | " + row.getString("suggestion"));
                }
            }
        }
        assertTrue(tips.contains("PrintFormAp[id=OLD3, key=tpl_gone, name=失效字段模板] | 模板存在插件，目前暂不支持插件的转换 | 不可调整"), tips.toString());
        // a data grid without data source is reported for manual binding
        assertTrue(tips.contains("DataGrid[id=g9, key=gonegrid, name=无数据源表格] | 数据表格数据源转换失败 | 需在新模板中重新绑定数据源"), tips.toString());
    }

    @Test
    void goingBackOrLeavingDeletesTheNewTemplates() throws Exception {
        String out = run("back.txt");
        assertTrue(out.contains("tab guidecontent choose\n> sql select count(*) from t_svc_printmeta where ftype = 'B'\n\n0\n"), out);
        assertTrue(out.contains("confirm: 关闭后将结束本次升级，是否退出本页? [YesNo] callback=exitGuideCallBack"), out);
        assertTrue(out.contains("> answer Yes\nclose bos_tpl_update_tool\n> sql select count(*) from t_svc_printmeta where ftype = 'B'\n\n0\n"), out);
    }

    @Test
    void upgradeServicesCopyOldDesignsAndSyncTheListRows() throws Exception {
        String out = run("services.txt");
        assertTrue(out.contains("\"errorInfo\":\"模版迁移完成,总计(3),失败（0)\""), out);
        assertTrue(out.contains("NEW1 | null | tpl_taken | null | 0 | null | 0 | B | null | 1 | null\n"
                + "P1 | P1 | tpl_a | demo_bill | 1001 | APP1 | 1 | A | B | 1 | 1\n"
                + "P2 | P2 | tpl_b | demo_bill | 0 | APP1 | 0 | A | B | 1 | 1\n"
                + "P3 | P3 | tpl_taken(old) | demo_bill | 1001 | APP1 | 0 | A | B | 1 | 1\n"), out);
        assertTrue(out.contains("NEW1 | en_US | New template\nNEW1 | zh_CN | 新模板\nP1 | zh_CN | 旧模板A\nP3 | zh_CN | 重号模板\n>"), out);
        assertTrue(out.contains("21 | A\n22 | null\n23 | B\n"), out);
        assertTrue(out.contains("\"errorInfo\":\"模版编码名称迁移完成,总计(3),失败（0)\""), out);
        assertTrue(out.contains("21 | tpl_a\n22 | tpl_taken(old)\n23 | tpl_taken\n"), out);
        assertTrue(out.contains("fid | flocaleid | fname\n21 | zh_CN | 旧模板A\n22 | zh_CN | 重号模板\n23 | en_US | New template\n23 | zh_CN | 新模板\n>"), out);
        assertTrue(out.endsWith("result: {\"el\":\"warning\",\"errorInfo\":null,\"log\":null,\"success\":true}\n"), out);
    }
}
