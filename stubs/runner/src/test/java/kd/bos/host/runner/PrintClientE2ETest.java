package kd.bos.host.runner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Settings;
import kd.bos.host.db.Store;

/** The print client's web API, client printing and the multi-language API, run as the client and the engine call them. */
class PrintClientE2ETest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void clientRegistersBeatsAndManagesItsPrinters() throws Exception {
        String out = Runner.run(Scripts.read("printclient", "client.txt"));
        assertTrue(out.contains("clientIsOnline [\"SVC1\",\"B\"]\nresult: false"), out);
        assertTrue(out.contains("clientIsOnline [\"SVC1\",\"B\"]\nresult: true\n> call kd.bos.print.service.util.PrintClientUtil getAllOnlineService\nresult: [\"SVC1\"]"), out);
        assertTrue(out.contains("\"message\":\"办公点名称被占用，请重新输入。\""), out);
        assertTrue(out.contains("\"printers\":[{\"name\":\"\",\"printeraddress\":\"epson\"},{\"name\":\"HP\",\"printeraddress\":\"hp\"},"
                + "{\"name\":\"Canon\",\"printeraddress\":\"canon\"}],\"serviceName\":\"前台\",\"serviceNumber\":\"SVC1\""), out);
        assertTrue(out.contains("\"message\":\"删除失败，打印服务编码number=NONE，不存在\""), out);
        assertTrue(out.contains("epson | null | null | 1 | 0 | 0\nhp | HP 2 | C | 1 | 1001 | 100000\n"), out);
        assertTrue(out.contains("添加打印机 | 添加打印机成功。\n添加打印机 | 添加打印机成功。\n删除打印机 | 删除打印机成功。"), out);
        assertTrue(out.matches("(?s).*result: \"busy\".*result: \"idle\".*result: \"offline\".*"), out);
        assertTrue(out.contains("{\"printerId\":8,\"printerName\":\"epson\",\"serviceId\":7,\"serviceN\":\"SVC1-A\",\"serviceType\":\"B\"}"), out);
        assertTrue(out.contains("\"log\":\"bos_cloudprintmanage (t_bas_cloudprinter, list): 2 rows, 0 preset use ranges\",\"success\":true"), out);
        assertTrue(out.endsWith("hp_printers\n1\n"), out);
    }

    @Test
    void clientTasksAreListedMarkedAndCleared() throws Exception {
        String out = Runner.run(Scripts.read("printclient", "cloud.txt", "tasks.txt"));
        assertTrue(out.contains("\"tasks\":[{\"createtime\":"), out);
        assertTrue(out.matches("(?s).*\"taskId\":\"502\",\"taskName\":\"T502\"},\\{\"createtime\":\\d+,\"printer\":\"HP\",\"status\":\"A\","
                + "\"taskId\":\"501\",\"taskName\":\"tpl_bill.pdf\"}]}.*"), out);
        assertTrue(out.matches("(?s).*B-001 \\| 0\n.*updateTask \\[\"501\", true].*B-001 \\| 1\n.*"), out);
        assertTrue(out.contains("501 | B\n502 | C\n504 | A\n505 | A\n"), out);
    }

    @Test
    void clientDownloadsFontsAndImages() throws Exception {
        String out = Runner.run(Scripts.read("printclient", "rc.txt"));
        assertTrue(out.contains("\"data\":\"Rk9OVA==\",\"fileName\":\"demo.ttf\"},\"errorCode\":\"0\""), out);
        assertTrue(out.contains("\"data\":\"iVBORw==\",\"fileName\":\"41.png\"},\"errorCode\":\"0\""), out);
        assertTrue(out.contains("\"data\":null,\"errorCode\":\"702\""), out);
        assertTrue(out.contains("\"message\":\"字体“F99”不存在。\""), out);
    }

    @Test
    void printJobsGoToTheClientAndBigOnesAsTempFiles() throws Exception {
        String out = Runner.run(Scripts.read("printclient", "cloud.txt", "print.txt"));
        assertTrue(out.matches("(?s).*to print client 100001/SVC1: \\{\"taskId\":\"501\",\"seq\":0,\"end\":true,\"printer\":\"HP\",\"pNum\":0,"
                + "\"type\":\"J\",\"jobName\":null,\"info\":\"# printer=8 [^\"]*billno: B-001\\\\n\"}.*"), out);
        Matcher m = Pattern.compile("\"seq\":51,\"end\":true,\"printer\":\"HP\",\"pNum\":2,\"type\":\"J1\",\"jobName\":\"([^\"]+)\",\"info\":null").matcher(out);
        assertTrue(m.find(), out);
        String fetch = "api GET /kdprint/client/downloadRc {\"rcKey\":\"" + m.group(1) + "\",\"type\":\"tpl\"}\n";
        out = Runner.run(fetch + fetch);
        String job = Base64.getEncoder().encodeToString("{\"taskId\":\"701\",\"seq\":51,\"end\":true,\"printer\":\"HP\",\"pNum\":2,\"type\":\"J\",\"jobName\":null,\"info\":\"page 51\"}".getBytes(StandardCharsets.UTF_8));
        assertTrue(out.matches("(?s).*\"data\":\"" + job + "\",\"fileName\":\"tpl.png\"}.*\"errorCode\":\"702\".*"), out);

        Settings.put("ClientCaptain_MaxJobSize", "100");
        try {
            out = Runner.run("call kd.bos.print.service.provider.ClientServiceProvider[\"SVC2\",\"HP\"] execute {\"taskId\":\"702\",\"seq\":1,\"info\":\""
                    + "x".repeat(100) + "\"}\n");
        } finally {
            Settings.put("ClientCaptain_MaxJobSize", null);
        }
        assertTrue(out.contains("\"seq\":1,\"end\":false,\"printer\":\"HP\",\"pNum\":0,\"type\":\"J1\""), out);
    }

    @Test
    void templateLanguagesAreLoadedAppliedAndDeployed() throws Exception {
        String out = Runner.run(Scripts.read("printclient", "lang.txt"));
        assertTrue(out.contains("{\"demo_bill\":[{\"id\":\"T1\",\"name\":\"演示单\",\"number\":\"tpl_a\"}],"
                + "\"demo_order\":[{\"id\":\"T2\",\"name\":\"订单\",\"number\":\"tpl_b\"}]}"), out);
        assertTrue(out.contains("{\"langData\":{\"T1\":{\"zh_CN\":\"{\\\"t1.bindText\\\":\\\"单据编号\\\"}\"}},\"names\":{\"T1\":{\"en_US\":\"Demo\",\"zh_CN\":\"演示单\"}}}"), out);

        String changed = "{\"names\":{\"T1\":{\"en_US\":\"Demo bill\"}},\"langData\":{\"T1\":{\"en_US\":\"{\\\"t1.bindText\\\":\\\"Bill No.\\\"}\"}}}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(changed.getBytes(StandardCharsets.UTF_8));
        }
        out = Runner.run("api POST /kdprint/lang/applyMultiLangData {\"gzipData\":\"" + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "\"}\n"
                + "api POST /kdprint/lang/loadMultiLangData {\"tplIds\":[\"T1\"]}\n"
                + "sql select flocaleid, fname from t_bas_printtplinfo_l\n"
                + "api POST /kdprint/lang/buildMultiLangFile {\"tplIds\":[\"T1\"]}\n");
        assertTrue(out.contains("{\"langData\":{\"T1\":{\"en_US\":\"{\\\"t1.bindText\\\":\\\"Bill No.\\\"}\",\"zh_CN\":"), out);
        assertTrue(out.contains("\"names\":{\"T1\":{\"en_US\":\"Demo bill\",\"zh_CN\":\"演示单\"}}"), out);
        assertTrue(out.contains("en_US | Demo bill\n"), out);

        String files = JSON.parseObject(out.substring(out.lastIndexOf("result: ") + 8)).getString("data");
        assertTrue(files.contains("\"fileName\":\"tpl_a.en_US.prtx\""), files);
        out = Runner.run("sql delete from t_svc_printmeta_l\n"
                + "call kd.bos.print.business.service.BosPrintBusinessServiceImpl deployPrintFile [" + files + "]\n"
                + "sql select flocaleid, fname, fdata from t_svc_printmeta_l where fid = 'T1' order by flocaleid\n");
        assertTrue(out.contains("en_US | Demo bill | {\"t1.bindText\":\"Bill No.\"}\nzh_CN | 演示单 | {\"t1.bindText\":\"单据编号\"}\n"), out);
    }
}
