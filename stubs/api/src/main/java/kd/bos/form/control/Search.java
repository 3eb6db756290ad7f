/* Stand-in (host platform): a search box. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        add(listeners, listener);
    }

    /** The user entered a text: its listeners (and the extra ones given) get it. */
    public void enter(String text, java.util.List<? extends SearchEnterListener> extra) {
        List<SearchEnterListener> all = new ArrayList<>(listeners);
        for (SearchEnterListener l : extra) {
            add(all, l);
        }
        kd.bos.form.control.events.SearchEnterEvent e = new kd.bos.form.control.events.SearchEnterEvent(this, text);
        for (SearchEnterListener l : all) {
            l.search(e);
        }
    }
}
