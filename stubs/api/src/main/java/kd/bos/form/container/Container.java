/* Stand-in (host platform): a container control; its items come from the definition's control "items" or are added by plug-ins. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private List<String> itemKeys = new ArrayList<>();
    private List<Control> items;
    private String customeStyles;

    public List<Control> getItems() {
        if (items == null) {
            items = new ArrayList<>();
            for (String k : itemKeys) {
                items.add(getView().getControl(k));
            }
        }
        return items;
    }

    public String getCustomeStyles() {
        return customeStyles;
    }

    public void setCustomeStyles(String customeStyles) {
        this.customeStyles = customeStyles;
    }

    public void addControls(List<Map<String, Object>> controls) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> c : controls) {
            ids.add(c.containsKey("id") ? c.get("id") : c.get("key"));
        }
        record("addControls", ids);
    }

    /** The keys of the items (the definition's control "items"). */
    public void setItemKeys(List<String> itemKeys) {
        this.itemKeys = itemKeys;
        this.items = null;
    }
}
