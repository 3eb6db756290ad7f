/* Stand-in (host platform): a confirm box was answered: its callback id, the answer and the custom value. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {
    private final String callBackId;
    private final MessageBoxResult result;
    private final Object customVaule;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result, Object customVaule) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
        this.customVaule = customVaule;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    public Object getCustomVaule() {
        return customVaule;
    }
}
