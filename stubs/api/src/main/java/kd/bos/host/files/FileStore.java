/*
 * Stand-in (host platform): the one store of files of a run, for the temp-file cache and the
 * attachment and image file services. Bytes are kept under a data folder (setting "data.dir", default
 * "print-host" under java.io.tmpdir):
 *   temp/<id>/<name>  a temp file; its URL is <domain>/tempfile/download.do?configKey=host.temp&id=<id>
 *                     and its key (what PrintFileUtil hands out) is the query of that URL;
 *   files/<path>      a file-service file, known by its path (e.g. "/tenant/account/print/202401/x.png").
 * read(url) takes back every kind of address the stand-in hands out: a temp URL or key, a file-service
 * path (with or without the domain in front), and the print module's download URLs
 * "<domain>/api/print/download.do?taskId=..&attachId=.." (a file of a print result) and "...?rcId=.."
 * (a template resource of t_svc_printresource: its data, else its file). Unknown addresses give null.
 */
package kd.bos.host.files;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.host.Settings;
import kd.bos.svc.util.print.PrintPermissionUtil;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.url.UrlService;

public final class FileStore {

    private static final String TEMP_PATH = "/tempfile/download.do?";
    private static final String PRINT_DOWNLOAD = "/api/print/download.do?";
    private static final Map<String, Long> EXPIRES = new ConcurrentHashMap<>();

    private FileStore() {
    }

    public static File dataDir() {
        return new File(Settings.get("data.dir", new File(System.getProperty("java.io.tmpdir"), "print-host").getPath()));
    }

    /** Keeps the bytes as a temp file and gives its URL. */
    public static String saveTemp(String name, byte[] data) {
        return saveTemp(name, data, 0);
    }

    /** Keeps the bytes as a temp file for timeout seconds (0: for the whole run) and gives its URL. */
    public static String saveTemp(String name, byte[] data, int timeout) {
        String id = UUID.randomUUID().toString().replace("-", "");
        String file = name == null || name.trim().isEmpty() ? "file" : new File(name.replace('\\', '/')).getName();
        write(new File(new File(new File(dataDir(), "temp"), id), file), data);
        if (timeout > 0) {
            EXPIRES.put(id, System.currentTimeMillis() + timeout * 1000L);
        }
        return UrlService.getDomainContextUrl() + TEMP_PATH + "configKey=host.temp&id=" + id;
    }

    /** The key of a temp file: the query of its URL, which "tempfile/download.do?" + key reads again. */
    public static String tempKey(String url) {
        return url.substring(url.indexOf('?') + 1);
    }

    /** Keeps the bytes as the file-service file of this path and gives the path. */
    public static String saveFile(String path, byte[] data) {
        String p = normalizePath(path);
        write(new File(dataDir(), "files" + p), data);
        return p;
    }

    public static boolean delete(String url) {
        File f = locate(url);
        return f != null && f.delete();
    }

    public static boolean exists(String url) {
        return read(url) != null;
    }

    /** The name a stored file was kept under, or null. */
    public static String name(String url) {
        File f = locate(url);
        return f == null ? null : f.getName();
    }

    /** The bytes behind an address the stand-in handed out; null when there is none (or it expired). */
    public static byte[] read(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String u = url.trim();
        int d = u.indexOf(PRINT_DOWNLOAD);
        if (d >= 0) {
            return readPrintDownload(query(u.substring(d + PRINT_DOWNLOAD.length())));
        }
        File f = locate(u);
        if (f == null || !f.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File locate(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        int t = u.indexOf("tempfile/download.do?");
        Map<String, String> q = t >= 0 ? query(u.substring(t + "tempfile/download.do?".length()))
                : u.contains("configKey=") || u.startsWith("id=") ? query(u) : null;
        if (q != null) {
            String id = q.get("id");
            if (id == null || !id.matches("[0-9a-zA-Z]+")) {
                return null;
            }
            Long expires = EXPIRES.get(id);
            if (expires != null && expires < System.currentTimeMillis()) {
                return null;
            }
            File[] files = new File(new File(dataDir(), "temp"), id).listFiles();
            return files == null || files.length == 0 ? null : files[0];
        }
        String domain = UrlService.getDomainContextUrl();
        if (u.startsWith(domain)) {
            u = u.substring(domain.length());
        }
        if (u.contains("://")) {
            return null;
        }
        return new File(dataDir(), "files" + normalizePath(u));
    }

    private static byte[] readPrintDownload(Map<String, String> q) {
        if (q.get("rcId") != null) {
            long rcId = Long.parseLong(q.get("rcId"));
            Object[] row = DB.query(DBRoute.basedata,
                    "select furl, fdata, fpowerscope, fcreatorid from t_svc_printresource where fid = ?", new Object[]{rcId},
                    rs -> rs.next() ? new Object[]{rs.getString(1), rs.getBytes(2), rs.getString(3), rs.getLong(4)} : null);
            if (row == null) {
                return null;
            }
            checkResourceScope(String.valueOf(rcId), (String) row[2], (Long) row[3]);
            return row[1] != null ? (byte[]) row[1] : read((String) row[0]);
        }
        String taskId = q.get("taskId");
        String attachId = q.get("attachId");
        if (taskId == null) {
            return null;
        }
        PrtTaskResult result = PrtTaskResultServiceHelper.getPrtResult(taskId);
        if (result == null) {
            return null;
        }
        for (PrtTaskResult.Attach attach : result.getAttach()) {
            if (attachId == null || attachId.equals(attach.getAttachId())) {
                return read(attach.getFilePath());
            }
        }
        return null;
    }

    /** A resource of the inner scope ("0") is open to whom a designer granted it, of the user scope ("2") to its creator. */
    private static void checkResourceScope(String rcId, String scope, Long creator) {
        boolean denied = "0".equals(scope) && !PrintPermissionUtil.isGranted(rcId)
                || "2".equals(scope) && creator != null && creator != RequestContext.get().getCurrUserId();
        if (denied) {
            throw new KDBizException("no permission to resource " + rcId);
        }
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A file-service path as a clean absolute path: "/" separators, no "." or ".." segments. */
    private static String normalizePath(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.replace('\\', '/').split("/")) {
            if (!part.isEmpty() && !".".equals(part) && !"..".equals(part)) {
                sb.append('/').append(part);
            }
        }
        return sb.toString();
    }

    private static void write(File file, byte[] data) {
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), data == null ? new byte[0] : data);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
