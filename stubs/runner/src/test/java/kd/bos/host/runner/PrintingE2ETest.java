package kd.bos.host.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.db.Store;
import kd.bos.host.files.FileStore;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;

/** Printing from the runner: print, preview, print data, print counts, formula checks, result forms. */
class PrintingE2ETest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    private static String run(String script) throws Exception {
        return Runner.run(Scripts.read("printing", script));
    }

    private static String file(String url) {
        byte[] data = FileStore.read(url);
        assertNotNull(data, url);
        return new String(data, StandardCharsets.UTF_8);
    }

    @Test
    void printsBillsIntoAResultFileAndPreviewsTheNewestBill() throws Exception {
        String out = run("print.txt");
        assertTrue(out.contains("result: 9001\n"), out);
        assertTrue(out.contains("0 | pdf | demo_printbill | P1 | demo_tpl.pdf | B"), out);
        assertTrue(out.contains("SO-001 | 1\nSO-002 | 1\n"), out);
        assertTrue(out.contains("SO-001 | 2\nSO-002 | 1\n"), out);
        assertTrue(out.contains("error: 打印异常，请联系管理员查看日志。"), out);

        String printed = file(PrtTaskResultServiceHelper.getPrtResult("9001").getAttach().get(0).getFilePath());
        assertTrue(printed.startsWith("# printer=P1 economize=true/false pageNumType=2 pageSeparation=true\n\f"), printed);
        for (String line : new String[] {"billno: SO-001", "customer: 华东客户", "bizdate: 2024-03-05", "status: 已审核",
            "amount: 1234.5", "amountwords: 壹仟贰佰叁拾肆元伍角", "amounten: ONE THOUSAND TWO HUNDRED AND THIRTY FOUR AND CENTS FIFTY ONLY",
            "printcount: 1", "物料 | 数量\n螺丝 | 10\n螺母 | 5\n合计 | 15", "approver: 张三", "approvals:\n李四 | 驳回\n张三 | 同意",
            "billno: SO-002", "status: 暂存", "垫片 | 3"}) {
            assertTrue(printed.contains(line + "\n"), line + " in " + printed);
        }
        assertTrue(file(PrtTaskResultServiceHelper.getPrtResult("9002").getAttach().get(0).getFilePath()).contains("printcount: 2\n"));

        Matcher preview = Pattern.compile("result: (http\\S+tempfile\\S+)").matcher(out);
        assertTrue(preview.find(), out);
        String previewed = file(preview.group(1));
        assertTrue(previewed.contains("billno: SO-002\n") && !previewed.contains("SO-001"), previewed);

        assertTrue(out.contains("where ftaskid = '9003'\nfprinter\nP2\n"), out);
        Matcher pdf = Pattern.compile("result: (http\\S+/api/print/download.do\\?taskId=\\S+)").matcher(out);
        assertTrue(pdf.find(), out);
        String both = file(pdf.group(1));
        assertTrue(both.contains("billno: SO-001\n") && both.contains("billno: SO-002\n"), both);
    }

    @Test
    void formulaChecksPassOrRefuseWithTheirOwnMessage() throws Exception {
        String out = run("formula.txt");
        String[] results = out.lines().filter(l -> l.startsWith("result: ")).toArray(String[]::new);
        String tips = "请检查核对函数语法后重新输入";
        String[] expected = {"校验成功", "校验成功", tips, tips, "start_num起始位置的值过大", "时间函数参数只接受日期字段",
            "集合函数中参数之间需以逗号相隔。", "集合函数参数不能为空", "集合函数参数类型不对", "换行符导致函数不完整",
            "不支持不同单据体的字段组合"};
        assertEquals(expected.length, results.length, out);
        for (int i = 0; i < expected.length; i++) {
            assertTrue(results[i].contains(expected[i]), i + ": " + results[i]);
            assertEquals(i < 2, results[i].contains("\"result\":\"success\""), results[i]);
        }
    }

    @Test
    void resultFormsListPreviewDownloadAndDeleteTheFiles() throws Exception {
        String out = run("results.txt");
        Matcher paths = Pattern.compile("(900\\d) \\| (\\S+)").matcher(out);
        List<String> files = new ArrayList<>();
        while (paths.find()) {
            files.add(paths.group(2));
        }
        assertEquals(3, files.size(), out);
        assertTrue(out.contains("tip: 请选择需要预览的数据。"), out);
        assertEquals(4, out.split("openUrl http://localhost:8080/host/api/print/download.do\\?taskId=9001&attachId=\\d+\n", -1).length, out);
        // preview on a result form without rows does nothing
        assertTrue(out.contains("> open bos_printresultview\n> op preview\noperation preview success []\n"), out);
        Matcher download = Pattern.compile("> op download\nopenUrl (\\S+)").matcher(out);
        assertTrue(download.find() && file(download.group(1)).contains("billno: SO-001\n"), out);
        out += run("deletes.txt");
        assertTrue(out.contains("operation delete success [9001]"), out);
        assertTrue(out.contains("list billlistap 1 rows [9002]\n> select billlistap all\n> op delete\noperation delete success [9002]"), out);
        assertFalse(FileStore.exists(files.get(0)), "deleted with its result");
        assertFalse(FileStore.exists(files.get(1)), "deleted with the list's result");
        assertTrue(FileStore.exists(files.get(2)), "a temp file is left to expire");
        assertTrue(out.contains("showForm bos_printsetting Modal params={\"formid\":\"demo_printbill\"} callback=printsetting"), out);
        assertTrue(out.endsWith("close bos_printsetting\nclose bos_printsettingtips\n"), out);
    }
}
