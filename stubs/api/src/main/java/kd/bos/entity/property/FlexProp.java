/* Stand-in (host platform): a flex field: extra properties of a base data field (basePropertyKey) of a flex type. */
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    private String basePropertyKey;
    private int flexTypeId;

    public String getBasePropertyKey() {
        return basePropertyKey;
    }

    public void setBasePropertyKey(String basePropertyKey) {
        this.basePropertyKey = basePropertyKey;
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(int flexTypeId) {
        this.flexTypeId = flexTypeId;
    }
}
