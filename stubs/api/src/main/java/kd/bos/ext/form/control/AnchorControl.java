/* Stand-in (host platform): an anchor control (links to parts of the form); its items are recorded. */
package kd.bos.ext.form.control;

import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {
    private boolean highlight;

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void addItems(List<AnchorItems> items) {
        record("anchor", items);
    }
}
