/* Stand-in (host platform): an attachment field (attachments of the entity), printed in the order of sortField/sortType. */
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {
    private String sortField;
    private String sortType;

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
