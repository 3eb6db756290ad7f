/*
 * Stand-in (print engine): a print job - its tasks, the export type (EXP_TYPE codes), the page and
 * app that asked, the printer, the paper settings (economize, page numbering, page separation), and
 * where the result files are kept (none given: the file server).
 */
package kd.bos.print.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintWork implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Export types by code. */
    public enum EXP_TYPE {
        EXP_PDF("pdf"),
        EXP_CLIENT("client");

        private final String code;

        EXP_TYPE(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private List<PrintTask> taskList = new ArrayList<>();
    private String expType;
    private String pageId;
    private String appNumber;
    private String printerId;
    private boolean horEconomizePaper;
    private boolean verEconomizePaper;
    private String pageNumType;
    private boolean pageSeparation;
    private boolean bizOp;
    private FileStorageType fileStorageType;

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PrintTask> taskList) {
        this.taskList = taskList;
    }

    public void add(PrintTask task) {
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        taskList.add(task);
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getPrinterId() {
        return printerId;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public boolean isHorEconomizePaper() {
        return horEconomizePaper;
    }

    public void setHorEconomizePaper(boolean horEconomizePaper) {
        this.horEconomizePaper = horEconomizePaper;
    }

    public boolean isVerEconomizePaper() {
        return verEconomizePaper;
    }

    public void setVerEconomizePaper(boolean verEconomizePaper) {
        this.verEconomizePaper = verEconomizePaper;
    }

    public String getPageNumType() {
        return pageNumType;
    }

    public void setPageNumType(String pageNumType) {
        this.pageNumType = pageNumType;
    }

    public boolean isPageSeparation() {
        return pageSeparation;
    }

    public void setPageSeparation(boolean pageSeparation) {
        this.pageSeparation = pageSeparation;
    }

    public boolean isBizOp() {
        return bizOp;
    }

    public void setBizOp(boolean bizOp) {
        this.bizOp = bizOp;
    }

    public FileStorageType getFileStorageType() {
        return fileStorageType;
    }

    public void setFileStorageType(FileStorageType fileStorageType) {
        this.fileStorageType = fileStorageType;
    }
}
