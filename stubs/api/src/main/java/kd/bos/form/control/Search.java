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

    // ---------------------------------------------------------------- host side

    /** The listeners a text entered in the box goes to. */
    public List<SearchEnterListener> getEnterListeners() {
        return new ArrayList<>(listeners);
    }
}
