/* Stand-in (print engine): one border setting (colour, width or line style) for each side and for the inner lines. */
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

public class BorderProp<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T top;
    private T bottom;
    private T left;
    private T right;
    private T inner;

    public T getTop() {
        return top;
    }

    public void setTop(T top) {
        this.top = top;
    }

    public T getBottom() {
        return bottom;
    }

    public void setBottom(T bottom) {
        this.bottom = bottom;
    }

    public T getLeft() {
        return left;
    }

    public void setLeft(T left) {
        this.left = left;
    }

    public T getRight() {
        return right;
    }

    public void setRight(T right) {
        this.right = right;
    }

    public T getInner() {
        return inner;
    }

    public void setInner(T inner) {
        this.inner = inner;
    }
}
