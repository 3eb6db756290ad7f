package kd.bos.host.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.db.Store;
import kd.bos.host.files.FileStore;
import kd.bos.print.business.metedata.service.migrate.LibraryTplImpExp;

/** The template library from the runner: create and list by group, the library form with its preview, export and import. */
class LibraryE2ETest {
    private String created;
    private String a;

    @BeforeEach
    void createTwo() throws IOException {
        Store.reset();
        created = run("create.txt", s -> s);
        a = find(created, "showForm ide_printdesigner NewWindow params=\\{\"id\":\"(\\w+)\",\"tplType\":\"PrintTplMetadata\"}").get(0);
    }

    @Test
    void aCreatedTemplateIsEditedAndSavedInTheDesigner() throws IOException {
        String out = Runner.run("open ide_printdesigner {\"id\": \"" + a + "\", \"tplType\": \"PrintTplMetadata\"}\n"
                + "post printdesigner {\"id\":\"" + a + "\",\"type\":\"PrintTplMetadata\",\"paper\":{\"type\":\"Paper\",\"id\":\"p\","
                + "\"key\":\"tpl_a\",\"name\":\"模板甲\",\"width\":210,\"height\":297,\"marginTop\":20,\"marginBottom\":20},\"pages\":[[{\"type\":\"Text\",\"id\":\"t\","
                + "\"key\":\"title\",\"parentId\":\"p\",\"x\":5,\"y\":5,\"width\":80,\"height\":10,\"text\":\"标题\"}]]}\n"
                + "click save\nsql select fdata from t_svc_printtpl where fid = '" + a + "'\n");
        assertTrue(out.contains("success: 保存成功。"), out);
        assertTrue(out.contains("\"key\":\"title\",\"type\":\"Text\""), out);
    }

    @Test
    void createdByGroupListedOpenedAndOthersRowsKept() {
        String out = created;
        assertTrue(out.contains("> click btnok\nerrorNotification: "), out);
        assertTrue(out.contains("> item toolbarap tblnew\ntip: 请选择模板分类。"), out);
        assertTrue(out.contains("showForm bos_new_printtpl_lbr Modal params={\"tplGroupId\":\"11\"} callback=newPrinttplLbr"), out);
        assertTrue(out.contains("> click btnok\nreturnData {\"success\":true}\nshowForm ide_printdesigner NewWindow"), out);
        assertTrue(out.contains("tip: 编码已存在，请重新输入"), out);
        assertTrue(out.contains("close bos_new_printtpl_lbr\nlist billlistap 1 rows"), out);
        assertTrue(out.contains("showForm bos_import_printtpl Modal params={\"TplGroupId\":\"11\",\"TplType\":\"LibraryTpl\"} callback=doImport"), out);
        assertTrue(out.contains("> link name 1\nshowForm bos_printtpl_lbr - pkId=K1"), out);
        assertTrue(out.contains("tip: 系统预置模板不支持导出：kd_tpl。"), out);
        assertTrue(out.contains("operation delete cancelled: 系统预置模板不支持删除：\nkd_tpl"), out);
        assertTrue(out.contains("> node 11\nlist billlistap 2 rows [" + a + ", K1]"), out);
        assertTrue(out.contains("> link name 0\nshowForm ide_printdesigner NewWindow params={\"id\":\"" + a + "\""), out);
        assertTrue(out.contains("\nkd_tpl | 11 | B | isv_maker\ntpl_a | 11 | A | isv_demo\ntpl_b | 12 | A | isv_demo\n"), out);
        assertTrue(out.contains("\ntpl_a | zh_CN | 模板A\ntpl_b | zh_CN | 模板B\n"), out);
    }

    @Test
    void libraryFormKeepsAPicturePerLanguageAndSaves() throws IOException {
        String out = run("edit.txt", s -> s.replace("$A", a));
        // a file that is no picture is refused
        assertTrue(out.contains("> upload attachmentpanelap src/test/resources/library/groups.json\nerrorNotification: 请上传图片文件。\n>"), out);
        List<String> shown = find(out, "image converimg (\\S*)");
        // a.png for zh_CN, nothing yet for en_US, b.png for en_US, back to zh_CN: a.png again
        assertEquals(5, shown.size(), out);
        assertTrue(shown.get(1).contains("rcId="), out);
        assertEquals("", shown.get(2));
        assertEquals(shown.get(1), shown.get(4));
        assertTrue(out.contains("success: 保存成功。\noperation save cancelled"), out);
        String preview = find(out, "> item tbmain previewtpl\nopenUrl (\\S+)").get(0);
        assertTrue(FileStore.read(preview).length > 0, out);
        assertTrue(out.contains("fgroupid | fpic_width | fpic_height | versioned\n12 | 4 | 3 | true\n"), out);
        assertTrue(out.contains("en_US | TplA | 2 | 5\nzh_CN | 模板A2 | 4 | 3\n"), out);
    }

    @Test
    void exportedZipImportsAgainWithoutDuplicates() throws IOException {
        String edit = run("edit.txt", s -> s.replace("$A", a));
        String picture = find(edit, "rcId=(\\d+)").get(0);
        Runner.run("sql update t_svc_printtpl set fpicture = '" + picture + "' where fid = '" + a + "'");
        String out = run("export.txt", s -> s);
        byte[] zip = FileStore.read(find(out, "openUrl (\\S+)").get(0));
        List<String> names = new ArrayList<>();
        rezip(zip, (name, text) -> {
            names.add(name);
            return text;
        });
        assertEquals(List.of("tpl_a.en_US.prtx", "tpl_a.prt", "tpl_a.zh_CN.prtx", "tpl_b.prt", "tpl_b.zh_CN.prtx"),
                names.stream().map(n -> n.substring(n.lastIndexOf('/') + 1)).sorted().toList());

        Runner.run("sql delete from t_svc_printtpl\nsql delete from t_svc_printtpl_l\nsql delete from t_svc_printresource");
        Path file = Files.createTempFile("library", ".zip");
        Files.write(file, zip);
        for (int i = 0; i < 2; i++) {
            out = run("import.txt", s -> s.replace("$ZIP", file.toString()));
            assertTrue(out.contains("message: 导入完成，共2个模板，导入成功2个。\nclose bos_import_printtpl\nlist billlistap 2 rows"), out);
        }
        Files.delete(file);
        // only the language rows again: they update the rows they were exported from
        new LibraryTplImpExp().doImport(new ByteArrayInputStream(rezip(zip, (name, text) -> name.endsWith(".prt") ? null : text)));
        String db = Runner.run("sql select fnumber, fgroupid, fpicture, fstatus from t_svc_printtpl order by fnumber\n"
                + "sql select t.fnumber, l.flocaleid, l.fname, l.fpic_width from t_svc_printtpl_l l join t_svc_printtpl t on t.fid = l.fid order by t.fnumber, l.flocaleid\n"
                + "sql select fid, fprinttplid, fdata from t_svc_printresource");
        assertTrue(db.contains("tpl_a | 12 | " + picture + " | A\ntpl_b | 12 | null | A\n"), db);
        assertTrue(db.contains("tpl_a | en_US | TplA | 2\ntpl_a | zh_CN | 模板A2 | 4\ntpl_b | zh_CN | 模板B | null\n>"), db);
        assertTrue(db.contains(picture + " | " + a + " | 73 bytes"), db);
        for (String cover : find(edit, "image converimg \\S*rcId=(\\d+)")) {
            assertTrue(db.contains(cover + " | " + a + " | "), cover + " " + db);
        }

        // a template of another developer is not imported
        byte[] other = rezip(zip, (name, text) -> text.replace("<isv>isv_demo</isv>", "<isv>isv_maker</isv>"));
        Map<String, Object> result = new LibraryTplImpExp().doImport(new ByteArrayInputStream(other));
        assertEquals(0, result.get("success"), result.toString());
        assertTrue(result.get("message").toString().contains("系统预置模板不支持导入。"), result.toString());
        assertFalse(Runner.run("sql select fisv from t_svc_printtpl").contains("isv_maker"));
    }

    @Test
    void aFailedImportOrDeployChangesNoTemplate() throws IOException {
        run("edit.txt", s -> s.replace("$A", a));
        byte[] zip = FileStore.read(find(run("export.txt", s -> s), "openUrl (\\S+)").get(0));
        String tooLong = "名".repeat(201);
        // a language row too long for its column fails the import of tpl_b: it stays in its group
        byte[] moved = rezip(zip, (name, text) -> name.endsWith("tpl_b.prt") ? text.replace("<groupId>12<", "<groupId>11<")
                : name.endsWith("tpl_b.zh_CN.prtx") ? text.replace("模板B", tooLong) : text);
        Map<String, Object> result = new LibraryTplImpExp().doImport(new ByteArrayInputStream(moved));
        assertEquals(1, result.get("success"), result.toString());
        String out = Runner.run("sql select fnumber, fgroupid from t_svc_printtpl order by fnumber");
        assertTrue(out.contains("\ntpl_a | 12\ntpl_b | 12\n"), out);
        // deployed anew with a name too long in one language: tpl_b is not saved
        StringBuilder prt = new StringBuilder();
        rezip(zip, (name, text) -> name.endsWith("tpl_b.prt") ? prt.append(text).toString() : text);
        String named = prt.toString().replace("\"name\":{\"zh_CN\":\"模板B\"}", "\"name\":{\"zh_CN\":\"模板B\",\"en_US\":\"" + tooLong + "\"}");
        out = Runner.run("sql delete from t_svc_printtpl where fnumber = 'tpl_b'\n"
                + "call kd.bos.print.business.service.BosPrintBusinessServiceImpl deployPrintFile "
                + JSON.toJSONString(List.of(List.of(Map.of("fileName", "tpl_b.prt", "content", named)))) + "\n"
                + "sql select fnumber from t_svc_printtpl order by fnumber\n");
        assertTrue(out.contains("error: ") && out.endsWith("\ntpl_a\n"), out);
    }

    private static String run(String script, UnaryOperator<String> edit) throws IOException {
        return Runner.run(edit.apply(Scripts.read("library", script)));
    }

    private static List<String> find(String text, String regex) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    /** The zip with each entry's text passed through the function (null: left out). */
    private static byte[] rezip(byte[] zip, java.util.function.BinaryOperator<String> entry) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)); ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String text = entry.apply(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (text != null) {
                    out.putNextEntry(new ZipEntry(e.getName()));
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return bytes.toByteArray();
    }
}
