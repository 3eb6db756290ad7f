/*
 * Collects the outcome of one operation: a success flag that stays true until setSuccess changes
 * it, a list of error messages that only grows, and a workflow flag that starts false.
 */
package kd.bos.print.business.designer;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作结果：是否成功（未设置时为成功）、错误信息列表、数据源是否包含工作流
 */
public class OpResult {
    private boolean success = true;
    private final List<String> errMsg = new ArrayList<>();
    private boolean containWf;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void addErrMsg(String msg) {
        errMsg.add(msg);
    }

    /**
     * Hands out the list itself, so a caller that adds to it changes this result.
     */
    public List<String> getErrMsg() {
        return errMsg;
    }

    public boolean isContainWf() {
        return containWf;
    }

    public void setContainWf(boolean containWf) {
        this.containWf = containWf;
    }
}
