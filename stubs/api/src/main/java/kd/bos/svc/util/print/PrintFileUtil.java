/*
 * Stand-in (host platform): files of the print services. Temp files go to the temp-file store
 * (saveInputStream2TempFile gives the file's key, the query that "tempfile/download.do?" + key reads;
 * byteToTempUrl gives its URL); persistent ones go to the attachment file service under
 * "/<tenant>/<account>/print/<yyyyMM>/<uuid>/<name>" (the path is given back).
 */
package kd.bos.svc.util.print;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.host.files.FileStore;

public class PrintFileUtil {

    /** A local path without "." and ".." segments. */
    public static String normalize(String path) {
        return path == null ? null : new File(path).toPath().normalize().toString();
    }

    /** Keeps the stream as a temp file for timeout seconds and gives its key. */
    public static String saveInputStream2TempFile(String fileName, InputStream in, int timeout) {
        return FileStore.tempKey(FileStore.saveTemp(fileName, readAll(in), timeout));
    }

    /** Keeps the bytes as a temp file and gives its URL. */
    public static String byteToTempUrl(String fileName, String contentType, String encoding, byte[] data, boolean inline) {
        return FileStore.saveTemp(fileName, data);
    }

    /** Keeps the stream in the attachment file service and gives its path. */
    public static String saveInputStream2FileServer(String fileName, InputStream in) {
        RequestContext ctx = RequestContext.get();
        String name = new File(fileName.replace('\\', '/')).getName();
        String path = String.format("/%s/%s/print/%s/%s/%s", ctx.getTenantId(), ctx.getAccountId(),
                new SimpleDateFormat("yyyyMM").format(new Date()), UUID.randomUUID().toString().replace("-", ""), name);
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, path, new ByteArrayInputStream(readAll(in))));
    }

    private static byte[] readAll(InputStream in) {
        try (InputStream s = in) {
            return s.readAllBytes();
        } catch (IOException e) {
            throw new KDBizException("cannot read the file: " + e.getMessage());
        }
    }
}
