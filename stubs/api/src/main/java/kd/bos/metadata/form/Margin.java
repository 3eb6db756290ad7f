/* Stand-in (host platform): the outer margin of a control's style ("20px"). */
package kd.bos.metadata.form;

public class Margin {
    private String top;
    private String left;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }
}
