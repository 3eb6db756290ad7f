/* Stand-in (host platform): the edit control of a basedata field; a click opens its F7 list after beforeF7Select. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        add(listeners, listener);
    }

    /** The user opened the F7 list: the listeners adjust its parameter, then the view shows it. */
    @Override
    public void click() {
        super.click();
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_listf7");
        Object prop = getModel().getDataEntityType().getProperties().get(getKey());
        if (prop instanceof kd.bos.entity.property.BasedataProp) {
            p.setBillFormId(((kd.bos.entity.property.BasedataProp) prop).getBaseEntityId());
        }
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, p);
        for (BeforeF7SelectListener l : new ArrayList<>(listeners)) {
            l.beforeF7Select(e);
        }
        getView().showForm(p);
    }
}
