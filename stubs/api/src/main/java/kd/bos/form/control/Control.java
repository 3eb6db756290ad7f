/* Stand-in (host platform): a control of a view (key, view, click listeners); what it is asked to do is recorded by the view. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.SessionManager;

public class Control {
    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public void addClickListener(ClickListener listener) {
        add(clickListeners, listener);
    }

    /** The control's client configuration as the view updates it (id = key). */
    public Map<String, Object> createClientConfig() {
        Map<String, Object> config = new HashMap<>();
        config.put("id", key);
        return config;
    }

    // ---------------------------------------------------------------- host side (the view and the runner)

    /** A click on the control: its click listeners get it. */
    public void click() {
        EventObject e = new EventObject(this);
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(e);
        }
    }

    protected static <T> void add(List<T> listeners, T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Records an effect of this control (printed by the runner). */
    protected void record(String what, Object detail) {
        SessionManager.getCurrent().record(what + " " + key + (detail == null ? "" : " " + SessionManager.text(detail)));
    }
}
