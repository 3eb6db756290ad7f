/* Stand-in (host platform): an attachment panel: the files uploaded to it (maps of url, name, size, uid, ...). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<UploadListener> listeners = new ArrayList<>();
    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        add(listeners, listener);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
        record("attachment removed", attachment.get("name"));
    }

    /** A file uploaded by the user: kept, and the upload listeners get it. */
    public void upload(Map<String, Object> file) {
        attachments.add(file);
        UploadEvent e = new UploadEvent(this, new Object[]{file});
        for (UploadListener l : new ArrayList<>(listeners)) {
            l.upload(e);
        }
    }

    /** A file the user removed from the panel (by its name): dropped, and the upload listeners' remove gets it. */
    public void userRemove(String name) {
        Map<String, Object> file = attachments.stream().filter(a -> name.equals(a.get("name"))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no attachment " + name));
        remove(file);
        UploadEvent e = new UploadEvent(this, new Object[]{file});
        for (UploadListener l : new ArrayList<>(listeners)) {
            l.remove(e);
        }
    }
}
