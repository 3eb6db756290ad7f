/* Stand-in (host platform): a decimal field; zeroShow tells whether a zero is shown. */
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
    private boolean zeroShow = true;

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }
}
