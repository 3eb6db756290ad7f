/* Stand-in (host platform): a print control holding other print controls (its children, sorted by index). */
package kd.bos.metadata.print.control;

import java.util.ArrayList;
import java.util.List;

public class BaseContainer<T> extends BaseControl<T> {
    private final List<BaseControl<?>> items = new ArrayList<>();

    /** The child controls. */
    public List<BaseControl<?>> get() {
        return items;
    }
}
