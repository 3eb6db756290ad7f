/* Stand-in (host platform): the style of a control: its border and margin. */
package kd.bos.metadata.form;

public class Style {
    private Border border;
    private Margin margin;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
