/* Stand-in (host platform): a print file to deploy: its name and its XML content. */
package kd.bos.mservice.print.param;

public class PrintDeployFile {

    private String fileName;
    private String content;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
