/*
 * Stand-in (print engine): one print task - the form and bills (primary keys) to print, the page that
 * asked, the template (its id, or itself when given directly, as for a preview), and the print type
 * ("billForm", "dynamic").
 */
package kd.bos.print.api;

import java.io.Serializable;
import java.util.List;

import kd.bos.print.api.metedata.PrintMetadata;

public class PrintTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private String formId;
    private String pageId;
    private List<Object> pkIds;
    private String tplId;
    private PrintMetadata metadata;
    private String printType;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public PrintMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(PrintMetadata metadata) {
        this.metadata = metadata;
    }

    public String getPrintType() {
        return printType;
    }

    public void setPrintType(String printType) {
        this.printType = printType;
    }
}
