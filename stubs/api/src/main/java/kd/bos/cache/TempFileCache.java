/*
 * Stand-in (host platform): temporary files for downloads and uploads, kept in the run's file store
 * (kd.bos.host.files.FileStore); a URL it hands out is read back by getInputStream and by the runner's
 * `fetch`.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import kd.bos.exception.KDBizException;
import kd.bos.host.files.FileStore;

public class TempFileCache {

    /** Keeps the bytes for timeout seconds under the file name and gives their URL. */
    public String saveAsUrl(String name, byte[] data, int timeout) {
        return FileStore.saveTemp(name, data, timeout);
    }

    public InputStream getInputStream(String url) {
        byte[] data = FileStore.read(url);
        if (data == null) {
            throw new KDBizException("temp file not found or expired: " + url);
        }
        return new ByteArrayInputStream(data);
    }

    public void remove(String url) {
        FileStore.delete(url);
    }
}
