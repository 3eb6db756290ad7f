/*
 * Stand-in (host platform): a file service (attachments, images). Files are kept in the run's file
 * store (kd.bos.host.files.FileStore) under the path of their upload; that path is their URL.
 */
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.exception.KDBizException;
import kd.bos.host.files.FileStore;

public class FileService {

    /** Keeps the item's content under its path and gives the path. */
    public String upload(FileItem item) {
        try (InputStream in = item.getInputStream()) {
            return FileStore.saveFile(item.getPath(), in.readAllBytes());
        } catch (IOException e) {
            throw new KDBizException("upload failed: " + e.getMessage());
        }
    }

    public InputStream getInputStream(String url) {
        return new ByteArrayInputStream(bytes(url));
    }

    public void download(String url, OutputStream out, String userAgent) {
        try {
            out.write(bytes(url));
        } catch (IOException e) {
            throw new KDBizException("download failed: " + e.getMessage());
        }
    }

    public void delete(String path) {
        FileStore.delete(path);
    }

    private static byte[] bytes(String url) {
        byte[] data = FileStore.read(url);
        if (data == null) {
            throw new KDBizException("file not found: " + url);
        }
        return data;
    }
}
