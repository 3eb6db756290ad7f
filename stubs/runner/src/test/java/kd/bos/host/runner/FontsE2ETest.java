package kd.bos.host.runner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.host.db.Store;
import kd.bos.host.files.FileStore;
import kd.bos.print.service.util.ImageUtil;

/** Fonts and template resources, run from the start as a user would (scripts in src/test/resources/fonts). */
class FontsE2ETest {
    private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

    @BeforeEach
    void reset() {
        Store.reset();
        CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "FontCacheGroup", null)
                .remove(RequestContext.get().getTenantId());
    }

    private static String run(String script, int errors) throws Exception {
        String out = Runner.run(Scripts.read("fonts", script));
        assertEquals(errors, out.split("\nerror: ", -1).length - 1, out);
        return out;
    }

    @Test
    void theDesignersFontListHasTheSubmittedFontsAndFollowsAChange() throws Exception {
        String out = run("designer.txt", 0);
        String[] models = out.split("\n> call kd.bos.print.business.control.PrintControlUtils getControlModel\n");
        assertTrue(models[1].contains("{\"IsCustom\":false,\"Value\":\"宋体\",\"Name\":\"宋体\"},"
                + "{\"IsCustom\":true,\"Value\":\"DejaVu Sans\",\"Name\":\"无衬线\"}]"), models[1]);
        assertFalse(models[1].contains("Draft"), models[1]);
        assertTrue(models[2].contains("宋体") && !models[2].contains("DejaVu Sans"), models[2]);
    }

    /** The text printed after an action (up to the next action). */
    private static String after(String out, String action) {
        int i = out.indexOf("> " + action + "\n");
        assertTrue(i >= 0, action + " in " + out);
        int start = i + action.length() + 3;
        int end = out.indexOf("\n> ", start);
        return out.substring(start, end < 0 ? out.length() : end + 1);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    @Test
    void fontListShowsThisTenantsFontsGatesNewAndDropsCachesAndResources() throws Exception {
        String out = run("list.txt", 0);
        assertTrue(after(out, "open bos_prt_font {\"billFormId\": \"bos_prt_font\"}").contains("list billlistap 1 rows [30]"), out);
        assertTrue(out.contains("> op new\nshowForm bos_dutystate Modal caption=免责声明 params={\"type\":\"new\"} callback=fontDutyState\n"
                + "operation new cancelled\n"), out);
        assertTrue(out.contains("> click btnok\nclose bos_dutystate\n> op new\nshowForm bos_prt_font -\n"), out);
        String[] fonts = out.split("getFonts\n");
        assertTrue(fonts[1].contains("\"rcId\":31") && fonts[1].contains("\"rcId\":11"), out);
        assertTrue(fonts[2].startsWith("result: [{\"fileSuffix\":\".ttc\",\"fontCode\":\"SimSun\",\"fontFileName\":\"SimSun.ttc\",\"fontName\":\"宋体\",\"rcId\":11}]\n"), out);
        assertTrue(out.contains("operation delete success [30]"), out);
        assertTrue(out.endsWith("n\n0\n"), out);
    }

    @Test
    void fontFormNamesTheUploadRefusesTakenNamesAndNonFontsAndKeepsTheFileAsResource() throws Exception {
        String out = run("form.txt", 0);
        assertTrue(out.contains("> op save\nerrorNotification: 请先上传附件。\noperation save cancelled\n"), out);
        assertTrue(after(out, "upload attachmentpanel src/test/resources/fonts/bad.ttf").startsWith("errorNotification: "), out);
        assertEquals("errorNotification: 当前字体已经上传，请勿重复上传。\n", after(out, "upload attachmentpanel " + DEJAVU + "DejaVuSans.ttf"));
        assertTrue(out.contains("DejaVu Sans Mono | DejaVu Sans Mono | B | tenant_demo | DejaVuSansMono.ttf | 3 | true | "
                + "http://localhost:8080/host/tempfile/download.do?configKey=host.temp&id="), out);
        assertTrue(out.contains("falias\nDejaVu Sans Mono\n"), out);
        String[] counts = out.split("select count\\(\\*\\) n from t_svc_printresource\nn\n");
        assertEquals("0", counts[1].substring(0, 1), "delete takes the resource");
        assertEquals("1", counts[2].substring(0, 1), "save keeps the resource");
        assertEquals("0", counts[3].substring(0, 1), "remove takes the resource");
        assertTrue(out.contains("DejaVuSerif.ttf\nerrorNotification: 当前字体已经上传，请勿重复上传。\n> op save\n"
                + "errorNotification: 请先上传附件。\noperation save cancelled\n"), out);
        assertTrue(out.endsWith("refused\n0\n"), "a refused upload is not saved as a resource\n" + out);
    }

    @Test
    void fontServiceListsVersionsAndDownloadsFonts() throws Exception {
        FileStore.saveFile("/fonts/DejaVuSans.ttf", Files.readAllBytes(Paths.get(DEJAVU, "DejaVuSans.ttf")));
        Path dir = Files.createTempDirectory("fonts");
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.toString());
        String out;
        try {
            out = run("service.txt", 0);
        } finally {
            System.setProperty("user.dir", userDir);
        }
        String[] fonts = out.split("getFonts\n");
        assertTrue(fonts[1].startsWith("result: [{\"fileSuffix\":\".ttc\",\"fontCode\":\"SimSun\",\"fontFileName\":\"SimSun.ttc\",\"fontName\":\"宋体\",\"rcId\":11},"
                + "{\"fileSuffix\":\".ttf\",\"fontCode\":\"DejaVuSans\",\"fontFileName\":\"DejaVuSans.ttf\",\"fontName\":\"DejaVu Sans\",\"rcId\":21}]\n"), out);
        assertTrue(fonts[2].startsWith("result: [{\"fileSuffix\":\".ttc\",\"fontCode\":\"SimSun\",\"fontFileName\":\"SimSun.ttc\",\"fontName\":\"宋体\",\"rcId\":11}]\n"), out);
        String[] versions = out.split("getFontVer\nresult: ");
        assertFalse(versions[1].substring(0, 13).equals(versions[2].substring(0, 13)), out);
        assertTrue(out.contains("getDefaultFont\nresult: {\"fileSuffix\":\".ttc\",\"fontCode\":\"SimSun\",\"fontFileName\":\"SimSun.ttc\",\"fontName\":\"宋体\",\"rcId\":0}"), out);
        File folder = dir.resolve("font/fonts.properties/tenant_demo").toFile();
        assertEquals("DejaVu Sans", Font.createFont(Font.TRUETYPE_FONT, new File(folder, "DejaVuSans.ttf")).getFamily());
        assertFalse(new File(folder, "SimSun.ttc").exists(), "a broken font file is not kept");
        assertFalse(new File(folder, "Gone.ttf").exists(), "a font without its resource row has no file");
    }

    @Test
    void templateResourcesAreSavedReplacedReadAndDeleted() throws Exception {
        FileStore.saveFile("/img/b.png", png());
        String out = run("resources.txt", 2);
        assertTrue(out.contains("\"url\": \"/img/b.png\"}]\nerror: 模板不存在，请检查。\n"), out);
        assertTrue(out.contains("\"powerScope\": \"9\"}]\nerror: 权限范围powerScope，不符合规范。\n"), out);
        String rows = after(out, "sql select fprinttplid, filename, filetype, ftype, fpowerscope, furl, fdata from t_svc_printresource order by fprinttplid");
        assertEquals("fprinttplid | filename | filetype | ftype | fpowerscope | furl | fdata\n"
                + "L1 | b.png | png | 0 | 1 | null | " + png().length + " bytes\n"
                + "NONE | c.png | png | 0 | 0 | /img/b.png | null\n"
                + "T1 | a.png | png | 0 | 0 | /img/b.png | null\n", rows);
        assertEquals("fid | filename\n7 | x.jpg\n8 | y.jpg\n", after(out, "sql select fid, filename from t_svc_printresource where fprinttplid = 'T1' order by fid"));
        assertTrue(after(out, "call kd.bos.print.business.service.BosPrintBusinessServiceImpl getFileInfo 7").contains(
                "\"fileName\":\"x.jpg\",\"fileSize\":3,\"fileType\":\"jpg\",\"id\":7,\"powerscope\":\"1\",\"printtplid\":\"T1\",\"type\":\"0\",\"url\":\"/img/x.jpg\"}"), out);
        assertTrue(out.contains("\"rcId\":7,") && out.contains("\"rcId\":8,"), out);
        assertTrue(out.endsWith("getFileInfo 7\nresult: {}\n"), out);
    }

    @Test
    void imagesAreReadByResourceIdAndEncryptedKey() throws Exception {
        FileStore.saveFile("/img/b.png", png());
        String out = run("images.txt", 0);
        Matcher m = Pattern.compile("result: (.*)\n").matcher(out);
        for (int i = 0; i < 3; i++) {
            assertTrue(m.find(), out);
            Image image = ImageUtil.makeImage(Base64.getDecoder().decode((String) JSON.parse(m.group(1))));
            assertEquals(2, image.getWidth(null), out);
            assertEquals(3, image.getHeight(null), out);
        }
        assertTrue(m.find(), out);
        assertNull(JSON.parse(m.group(1)), out);
        assertArrayEquals(png(), Base64.getDecoder().decode((String) JSON.parse(after(out,
                "call kd.bos.print.service.provider.AttachmentServiceProvider getImage \"2\"").substring(8).trim())));
    }

    @Test
    void oldFontRecordsBecomePrintFonts() throws Exception {
        FileStore.saveFile("/att/serif.ttf", Files.readAllBytes(Paths.get(DEJAVU, "DejaVuSerif.ttf")));
        FileStore.saveFile("/att/bad.ttf", "not a font".getBytes());
        String out = run("upgrade.txt", 0);
        assertTrue(out.contains("\"log\":\"打印字体迁移执行完成: 总共3条，成功1条\",\"success\":true"), out);
        assertTrue(out.contains("\n501 | DejaVu Serif | DejaVu Serif | tenant_demo | 2 | B | 衬线 | serif.ttf | 3 | 501 | /att/serif.ttf\n"), out);
        assertTrue(out.contains("fid | flocaleid | falias\n501 | en_US | Serif\n501 | zh_CN | 衬线\n"), out);
        assertTrue(out.contains("\"fontCode\":\"DejaVu Serif\",\"fontFileName\":\"DejaVu Serif.ttf\",\"fontName\":\"DejaVu Serif\""), out);
    }
}
