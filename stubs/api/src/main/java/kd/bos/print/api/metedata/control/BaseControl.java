/*
 * Stand-in (print engine): an element with a place on the page - position and size (millimetres, per
 * language), hidden flag, on which pages it prints, and its border.
 */
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;

public class BaseControl extends Control {

    private static final long serialVersionUID = 1L;

    private LocaleValue<Number> x;
    private LocaleValue<Number> y;
    private LocaleValue<Number> width;
    private LocaleValue<Number> height;
    private Boolean hidden;
    private String printAtPage;
    private LocaleValue<Border> border;

    public LocaleValue<Number> getX() {
        return x;
    }

    public void setX(LocaleValue<Number> x) {
        this.x = x;
    }

    public LocaleValue<Number> getY() {
        return y;
    }

    public void setY(LocaleValue<Number> y) {
        this.y = y;
    }

    public LocaleValue<Number> getWidth() {
        return width;
    }

    public void setWidth(LocaleValue<Number> width) {
        this.width = width;
    }

    public LocaleValue<Number> getHeight() {
        return height;
    }

    public void setHeight(LocaleValue<Number> height) {
        this.height = height;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setPrintAtPage(String printAtPage) {
        this.printAtPage = printAtPage;
    }

    public LocaleValue<Border> getBorder() {
        return border;
    }

    public void setBorder(LocaleValue<Border> border) {
        this.border = border;
    }
}
