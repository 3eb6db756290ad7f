/* Stand-in (host platform): the design of a field's control on a form: which field (by key), how numbers show. */
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Control> {
    private boolean noDisplayScaleZero;

    /** Whether trailing zeros of the decimals are hidden. */
    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }
}
