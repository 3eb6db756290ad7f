package kd.bos.host.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.db.Store;
import kd.bos.host.files.FileStore;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.migrate.PrintTplImpExp;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;

/** Template management as a user runs it: the list, new, copy, export, import, delete, default, tips, resources, deploy. */
class TplManageE2ETest {

    @TempDir
    Path tmp;

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        FileStore.saveFile("/t/logo.png", "PNGDATA".getBytes(StandardCharsets.UTF_8));
        String out = run("setup.txt", "create.txt");
        assertFalse(out.contains("error:"), out);
    }

    @Test
    void browseFiltersSearchesAndOpensTemplates() throws Exception {
        String out = run("browse.txt");
        assertTrue(out.contains("OLD1 | old_order_tpl | demo_order | A"), out);
        assertTrue(out.contains("> node app_A2\ntree treeview refresh app_A2 []\nlist billlistap 0 rows []"), out);
        assertTrue(out.matches("(?s).*> node app_A1\n.*\nlist billlistap 3 rows.*"), out);
        assertTrue(out.contains("tree treeview expand cloud_C2\ntree treeview focus app_A2"), out);
        assertTrue(out.contains("> search searchap 供应链\ntree treeview focus cloud_C1"), out);
        assertTrue(out.matches("(?s).*> link number 1\nshowForm ide_printdesigner NewWindow params=\\{\"id\":\"\\w+\",\"tplType\":\"PrintMetadata\"}.*"), out);
        assertTrue(out.contains("showForm ide_formdesigner NewWindow params={\"bizappid\":\"A1\",\"id\":\"OLD1\",\"number\":\"old_order_tpl\"}"), out);
        System.setProperty("permission.denied", "47150e89000000ac");
        try {
            out = Runner.run("open bos_manageprinttpl\nlink number 1\n");
        } finally {
            System.clearProperty("permission.denied");
        }
        assertTrue(out.contains("error: 没有查询权限，请添加权限后再试。") && !out.contains("ide_printdesigner"), out);
    }

    @Test
    void theGuideCreatesFromTheLibraryAfterCheckingTheNumber() throws Exception {
        String out = run("new.txt");
        assertTrue(out.contains("showPictureView 0 [\"http://localhost:8080/host/api/print/download.do?rcId=101\"]"), out);
        assertTrue(out.contains("\"imageKey\":\"http://localhost:8080/host/api/print/download.do?rcId=101\""), out);
        assertTrue(out.contains("tip: “业务实体”不能为空。"), out);
        assertEquals(2, count(out, "tip: 编码必须由小写字母、数字或下划线组成。"), out);
        assertTrue(out.contains("> click btnok\ntip: 编码已存在，请重新输入。"), out);
        assertTrue(out.matches("(?s).*returnData \\{\"printV\":\"B\",\"success\":true,\"tplId\":\"\\w+\"}\nclose bos_newtpl_guide\n"
                + "list billlistap 4 rows .*\nshowForm ide_printdesigner .*"), out);
        assertTrue(out.contains("demo_return_prtpl | 退货样式 | demo_return | LBA1 | isv_demo | {"), out);
        assertTrue(out.contains("\"bindField\":\"customer\""), out);
        assertTrue(out.contains("fname\n退货样式\n"), out);
        assertTrue(out.contains("demo_return_prtpl | B | 1"), out);
        System.setProperty("isv", "isv_maker");
        System.setProperty("isv.maker", "isv_maker");
        try {
            out = Runner.run("open bos_manageprinttpl\nitem toolbarap tblnew\nopen bos_newtpl_guide\nset bizentity demo_panel\n"
                    + "set name 看板\nclick btnok\nsql select fnumber from t_svc_printmeta where fbillformid = 'demo_panel'\n");
        } finally {
            System.clearProperty("isv");
            System.clearProperty("isv.maker");
        }
        assertTrue(out.contains("fnumber\nkdprint_demo_panel_prtpl\n"), out);
    }

    @Test
    void copyKeepsRemapsOrClearsTheBindings() throws Exception {
        String out = run("copy.txt");
        assertEquals(3, count(out, "close bos_copyprinttpl"), out);
        String same = line(out, "demo_order_prtpl_copy | demo_order | ");
        assertTrue(same.contains("\"dataSource\":\"demo_order\",\"dsType\":\"Main\",\"bindField\":\"customer\"")
                && same.contains("\"name\":{\"zh_CN\":\"订单副本\"}"), same);
        String other = line(out, "return_copy | demo_return | ");
        assertTrue(other.contains("\"dataSource\":\"demo_return\",\"dsType\":\"Main\",\"bindField\":\"billno\",\"bindText\":\"=$退货单.单据编号\"")
                && other.contains("\"id\":\"t2\",\"type\":\"Text\",\"parentId\":\"LBA1\",\"x\":10,\"y\":20,\"width\":60,\"height\":8,\"dataSource\":\"\",\"dsType\":\"\",\"bindField\":\"\""), other);
        String unrelated = line(out, "panel_copy | demo_panel | ");
        assertTrue(!unrelated.contains("demo_order\",\"dsType") && count(unrelated, "\"bindField\":\"\"") == 3
                && unrelated.contains("\"x\":150,\"y\":10"), unrelated);
    }

    @Test
    void exportZipsNewTemplatesWithResourcesAndRefusesOthers() throws Exception {
        String out = run("export.txt");
        assertTrue(out.contains("tip: 旧模板不支持导出。"), out);
        assertTrue(out.contains("tip: 系统预置模板不支持导出：order_blank。"), out);
        Map<String, String> zip = unzip(fetch(out));
        assertEquals(List.of("demo_order_prtpl.prt", "demo_order_prtpl.zh_CN.prtx", "order_blank.prt", "order_blank.zh_CN.prtx"),
                zip.keySet().stream().sorted().toList(), zip.toString());
        assertTrue(zip.get("demo_order_prtpl.prt").contains("UE5HREFUQQ=="), zip.get("demo_order_prtpl.prt"));
        assertTrue(zip.get("order_blank.zh_CN.prtx").contains("<name>空白订单</name>"), zip.toString());
        out = run("export1000.txt");
        assertTrue(out.contains("tip: 最大支持导出1000个模板。") && !out.contains("download "), out);
    }

    @Test
    void importUpdatesByIdOrRenumbersByNumber() throws Exception {
        Path zip = tmp.resolve("tpl.zip");
        Files.write(zip, fetch(run("export.txt")));
        Path old = tmp.resolve("old.zip");
        Files.write(old, zip(Map.of("old/tpl.dym", "<dym/>")));
        Map<String, String> entries = unzip(Files.readAllBytes(zip));
        Map<String, String> mixed = new LinkedHashMap<>();
        mixed.put("m/a.xml", entries.get("demo_order_prtpl.prt"));
        mixed.put("m/b.prt", entries.get("order_blank.prt"));
        Path mix = tmp.resolve("mixed.zip");
        Files.write(mix, zip(mixed));
        String out = Runner.run(Scripts.read("tplmanage", "import.txt").replace("$ZIP", zip.toString()).replace("$OLD", old.toString())
                .replace("$MIXED", mix.toString()));
        assertTrue(out.contains("message: 导入完成，共2个模板，导入成功2个。\nclose bos_import_printtpl\nlist billlistap 3 rows"), out);
        assertTrue(out.contains("fsetting\n1\n"), out);
        assertTrue(out.contains("message: 导入完成，共2个模板，导入成功2个。由于存在编码重复的模板，导入后模板编码已重新生成。\n"
                + "close bos_import_printtpl\nlist billlistap 5 rows"), out);
        assertTrue(out.matches("(?s).*\nprt_\\w+ \\| 库订单\nprt_\\w+ \\| 空白订单\n.*"), out);
        assertTrue(out.contains("导入完成，共1个模板，导入成功0个。失败原因：\n旧模版不支持导入。"), out);
        assertTrue(out.contains("upload attachmentpanelap " + mix + "\n> click confirm\nmessage: 导入完成，共2个模板，导入成功2个。"), out);
    }

    @Test
    void deleteRemovesOwnTemplatesAndReportsTheOthers() throws Exception {
        String out = run("delete.txt");
        assertTrue(out.contains("tip: 请选择需要删除的模板。"), out);
        assertTrue(out.contains("showForm bos_operationresult Modal params={\"errorMsg\":\"系统预置模板不支持删除：\\norder_blank\","
                + "\"title\":\"共3张单据，删除成功2张，失败1张。\"}\nlist billlistap 1 rows"), out);
        assertTrue(out.contains("fnumber\norder_blank\n> "), out);
        assertTrue(out.contains("t_svc_printresource\n\n0\n> sql select count(*) from t_meta_formdesign where fid = 'OLD1'\n\n0"), out);
    }

    @Test
    void setDefaultTakesTheFlagFromTheFormsOtherTemplates() throws Exception {
        String out = run("default.txt");
        assertEquals(2, count(out, "success: 设为默认模板成功。"), out);
        assertTrue(out.contains("tip: 已经为默认模板状态。"), out);
        assertTrue(out.matches("(?s).*old_order_tpl \\| 0\ndemo_order_prtpl \\| 0\norder_blank \\| 1\n.*"), out);
        assertTrue(out.contains("success: 撤销默认模板成功。") && out.contains("tip: 已经为非默认模板状态。"), out);
        assertTrue(out.contains("tip: 请选中一行。"), out);
        assertTrue(out.contains("errorNotification: 当前模板为禁用状态，无法设置为默认模板。"), out);
        System.setProperty("permission.denied", "4715a0df000000ac");
        try {
            out = Runner.run("open bos_manageprinttpl\nselect billlistap 2\nitem toolbarap tblsetdefault\n");
        } finally {
            System.clearProperty("permission.denied");
        }
        assertTrue(out.contains("error: 没有编辑权限，请添加权限后再试。"), out);
    }

    @Test
    void tipsOnceAndResourcesAsXmlAndDeployedPrintFiles() throws Exception {
        String out = run("tips.txt");
        assertEquals(2, count(out, "showForm bos_clientguide_tips NonModal"), out);
        assertTrue(out.contains("> click bar_detail\nopenUrl https://support.example/article/480418938422175744\nclose bos_clientguide_tips"), out);
        assertTrue(out.contains("tip: 当前模版没有资源文件，无需导出。"), out);
        assertTrue(out.endsWith("> item toolbarap exportsource\ntip: Please Select a New Print Template.\n"), out);
        Matcher url = Pattern.compile("openUrl (\\S+tempfile\\S+)").matcher(out);
        assertTrue(url.find(), out);
        String xml = new String(FileStore.read(url.group(1)), StandardCharsets.UTF_8);
        assertTrue(xml.contains("101") && xml.contains("UE5HREFUQQ=="), xml);

        Map<String, String> zip = unzip(fetch(run("export.txt")));
        run("delete.txt");
        String files = JSON.toJSONString(List.of(List.of(
                Map.of("fileName", "demo_order_prtpl.prt", "content", zip.get("demo_order_prtpl.prt")),
                Map.of("fileName", "demo_order_prtpl.zh_CN.prtx", "content", zip.get("demo_order_prtpl.zh_CN.prtx")))));
        out = Runner.run("call kd.bos.print.business.service.BosPrintBusinessServiceImpl deployPrintFile " + files + "\n"
                + "sql select m.fnumber, l.fname, r.filename from t_svc_printmeta m join t_svc_printmeta_l l on l.fid = m.fid"
                + " join t_svc_printresource r on r.fprinttplid = m.fid\n"
                + "sql select fnumber, ftype from t_bas_printtplinfo where fnumber = 'demo_order_prtpl'\n");
        assertTrue(out.contains("result: null\n"), out);
        assertTrue(out.contains("demo_order_prtpl | 库订单 | logo.png\n"), out);
        assertTrue(out.contains("demo_order_prtpl | B\n"), out);
    }

    @Test
    void importReadsNoDoctypeAndAFailedImportOrSaveChangesNothing() throws Exception {
        Map<String, String> entries = unzip(fetch(run("export.txt")));
        String order = entries.get("demo_order_prtpl.prt");
        String id = order.replaceAll("(?s).*</data><id>(\\w+)</id>.*", "$1");
        // an entry that declares a document type is not read, as xml or as prt
        String declared = order.replace("?>", "?><!DOCTYPE PrintTplMeta [<!ENTITY o \"o\">]>").replace("<isv>isv_demo<", "<isv>isv_dem&o;<");
        Map<String, String> mixed = new LinkedHashMap<>();
        mixed.put("m/a.xml", declared);
        mixed.put("m/b.prt", declared);
        assertEquals(0, new PrintTplImpExp().doImport(new ByteArrayInputStream(zip(mixed))).get("success"));
        // updated by id without its language file: the language rows take the new name too
        Map<String, Object> result = new PrintTplImpExp().doImport(new ByteArrayInputStream(zip(Map.of("m/a.prt", order.replace("库订单", "新订单")))));
        assertEquals(1, result.get("success"), result.toString());
        // a language row too long for its column fails the import: the template keeps its name
        result = new PrintTplImpExp().doImport(new ByteArrayInputStream(zip(Map.of("m/a.prt", order.replace("库订单", "旧订单"),
                "m/a.zh_CN.prtx", entries.get("demo_order_prtpl.zh_CN.prtx").replace("库订单", "名".repeat(201))))));
        assertEquals(0, result.get("success"), result.toString());
        String out = Runner.run("sql select m.fname, l.fname from t_svc_printmeta m join t_svc_printmeta_l l on l.fid = m.fid where m.fid = '" + id + "'\n");
        assertTrue(out.contains("\n新订单 | 新订单\n"), out);
        // the image upload fails: so does the import
        System.setProperty("data.dir", Files.createFile(tmp.resolve("full")).toString());
        try {
            result = new PrintTplImpExp().doImport(new ByteArrayInputStream(zip(Map.of("m/a.prt", order))));
        } finally {
            System.clearProperty("data.dir");
        }
        assertEquals(0, result.get("success"), result.toString());
        // the new resources cannot be saved: the template keeps its old ones
        TplResource image = new TplResource();
        image.setRcId(102);
        assertThrows(RuntimeException.class, () -> new BosPrintBusinessServiceImpl().saveTplResources(id, List.of(image, image)));
        out = Runner.run("sql select fid from t_svc_printresource where fprinttplid = '" + id + "'\n");
        assertTrue(out.contains("\n101\n"), out);
    }

    private static String run(String... names) throws Exception {
        return Runner.run(Scripts.read("tplmanage", names));
    }

    /** The bytes of the download the output offers, as the browser fetches them. */
    private byte[] fetch(String out) throws Exception {
        Matcher m = Pattern.compile("download (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        Path file = tmp.resolve("download.zip");
        String fetched = Runner.run("fetch " + m.group(1) + " " + file + "\n");
        assertTrue(fetched.contains("fetched "), fetched);
        return Files.readAllBytes(file);
    }

    private static Map<String, String> unzip(byte[] data) throws Exception {
        Map<String, String> out = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                out.put(e.getName().substring(e.getName().lastIndexOf('/') + 1), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static byte[] zip(Map<String, String> entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String line(String out, String start) {
        int i = out.indexOf("\n" + start);
        assertTrue(i >= 0, out);
        return out.substring(i + 1, out.indexOf('\n', i + 1));
    }

    private static int count(String out, String text) {
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void saveAsToAnotherBillKeepsAGridWithoutDataSourceAndRenamesFieldsWithBrackets() throws Exception {
        String out = run("saveas.txt");
        assertEquals(1, count(out, "close bos_copyprinttpl"), out);
        String copy = out.substring(out.lastIndexOf("\nfdata\n"));
        assertTrue(copy.contains("{\"id\":\"g0\",\"type\":\"DataGrid\""), copy);
        assertTrue(copy.contains("\"id\":\"c1\",\"type\":\"DataCell\",\"parentId\":\"g1\",\"dataSource\":\"demo_return\",\"dsType\":\"Main\","
                + "\"bindField\":\"amount\",\"bindText\":\"=$退货单.退款金额(元)\",\"viewText\":\"退款金额(元)\""), copy);
        assertTrue(copy.contains("\"id\":\"t3\",\"type\":\"Text\",\"parentId\":\"LBA1\",\"x\":10,\"y\":30,\"width\":60,\"height\":8,\"dataSource\":\"demo_return\","
                + "\"dsType\":\"Main\",\"bindField\":\"amount\",\"bindText\":\"=$退货单.退款金额(元)\",\"viewText\":\"退款金额(元)\"}"), copy);
    }
}
