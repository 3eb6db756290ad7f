/* Stand-in (host platform): a toolbar; its items may run operations (the definition's control "items": {item: operation}). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> listeners = new ArrayList<>();
    private final Map<String, String> itemOperations = new HashMap<>();

    public void addItemClickListener(ItemClickListener listener) {
        add(listeners, listener);
    }

    public List<ItemClickListener> getItemClickListeners() {
        return listeners;
    }

    public Map<String, String> getItemOperations() {
        return itemOperations;
    }
}
