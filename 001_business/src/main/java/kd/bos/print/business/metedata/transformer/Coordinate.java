/*
 * Holds an x and y as boxed Floats, so either may be null when unset and must be checked before
 * unboxing.
 */
package kd.bos.print.business.metedata.transformer;

/**
 * 控件坐标（x、y）
 */
public class Coordinate {
    private Float x;
    private Float y;

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }
}
