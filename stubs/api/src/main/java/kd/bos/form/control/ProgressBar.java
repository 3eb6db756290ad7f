/* Stand-in (host platform): a progress bar; while started, the runner polls its listeners after each action. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();
    private int percent;
    private boolean started;

    public void addProgressListener(ProgresssListener listener) {
        add(listeners, listener);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        record("progress", percent + "%");
    }

    public void start() {
        started = true;
        record("progress", "start");
    }

    public void stop() {
        started = false;
        record("progress", "stop");
    }

    public boolean isStarted() {
        return started;
    }

    /** One poll of the client: the listeners tell the progress. */
    public void poll() {
        ProgressEvent e = new ProgressEvent(this, percent);
        for (ProgresssListener l : new ArrayList<>(listeners)) {
            l.onProgress(e);
        }
        percent = e.getProgress();
        record("progress", percent + "%");
    }
}
