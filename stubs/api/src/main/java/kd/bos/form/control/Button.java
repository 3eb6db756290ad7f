/* Stand-in (host platform): a button; a click may also run its operation (the definition's control "op"). */
package kd.bos.form.control;

public class Button extends Control {
    private String operationKey;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
