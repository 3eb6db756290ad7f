/* Stand-in (print engine): the border of an element - colours, widths (mm) and line styles per side. */
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

public class Border implements Serializable {

    private static final long serialVersionUID = 1L;

    private BorderProp<String> color;
    private BorderProp<Number> width;
    private BorderProp<String> style;

    public BorderProp<String> getColor() {
        return color;
    }

    public void setColor(BorderProp<String> color) {
        this.color = color;
    }

    public BorderProp<Number> getWidth() {
        return width;
    }

    public void setWidth(BorderProp<Number> width) {
        this.width = width;
    }

    public BorderProp<String> getStyle() {
        return style;
    }

    public void setStyle(BorderProp<String> style) {
        this.style = style;
    }
}
