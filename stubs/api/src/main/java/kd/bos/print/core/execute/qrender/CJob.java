/*
 * Stand-in (print engine): one part of a print job sent to a print client as JSON - the task id, its
 * sequence number (0 = first part) and whether it is the last, the printer and number of copies, the
 * part's type and name, and its content (info).
 */
package kd.bos.print.core.execute.qrender;

public class CJob {

    private String taskId;
    private int seq;
    private boolean end;
    private String printer;
    private int pNum;
    private String type;
    private String jobName;
    private String info;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public String getPrinter() {
        return printer;
    }

    public void setPrinter(String printer) {
        this.printer = printer;
    }

    public int getpNum() {
        return pNum;
    }

    public void setpNum(int pNum) {
        this.pNum = pNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
