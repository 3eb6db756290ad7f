/* Stand-in (host platform): a file that a web API call returns (name, content type, bytes). */
package kd.bos.openapi.common.result;

public class OpenApiFile {
    private final String fileName;
    private final String contentType;
    private final boolean attachment;
    private final byte[] data;

    public OpenApiFile(String fileName, String contentType, boolean attachment, byte[] data) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.attachment = attachment;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public byte[] getData() {
        return data;
    }
}
