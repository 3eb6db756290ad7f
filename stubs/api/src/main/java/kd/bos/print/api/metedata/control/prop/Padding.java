/* Stand-in (print engine): the inner spacing of a text element per side (mm). */
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

public class Padding implements Serializable {

    private static final long serialVersionUID = 1L;

    private Number top;
    private Number bottom;
    private Number left;
    private Number right;

    public Number getTop() {
        return top;
    }

    public void setTop(Number top) {
        this.top = top;
    }

    public Number getBottom() {
        return bottom;
    }

    public void setBottom(Number bottom) {
        this.bottom = bottom;
    }

    public Number getLeft() {
        return left;
    }

    public void setLeft(Number left) {
        this.left = left;
    }

    public Number getRight() {
        return right;
    }

    public void setRight(Number right) {
        this.right = right;
    }
}
