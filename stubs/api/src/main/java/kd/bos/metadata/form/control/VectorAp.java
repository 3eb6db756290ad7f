/* Stand-in (host platform): the design of a vector icon (a font class); its runtime control is a Vector. */
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp<Vector> {
    private String fontClass;

    public String getFontClass() {
        return fontClass;
    }

    public void setfontClass(String fontClass) {
        this.fontClass = fontClass;
    }

    @Override
    public Control buildRuntimeControl() {
        Vector v = new Vector();
        v.setKey(getKey());
        return v;
    }
}
