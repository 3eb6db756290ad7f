/* Stand-in (host platform): listens to a started progress bar's polls. */
package kd.bos.form.control.events;

public interface ProgresssListener {
    void onProgress(ProgressEvent evt);
}
