/* Stand-in (host platform): a file to upload with the source it comes from. */
package kd.bos.service.attachment;

import java.io.InputStream;

import kd.bos.fileservice.FileItem;

public class FileItemExt extends FileItem {

    private FileSource source;

    public FileItemExt(String fileName, String path, InputStream inputStream) {
        super(fileName, path, inputStream);
    }

    public void setSource(FileSource source) {
        this.source = source;
    }
}
