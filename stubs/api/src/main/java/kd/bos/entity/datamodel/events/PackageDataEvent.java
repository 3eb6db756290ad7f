/* Stand-in (host platform): a list row about to be shown; a plug-in may adjust or replace it. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PackageDataEvent extends EventObject {
    private Object rowData;

    public PackageDataEvent(Object source, Object rowData) {
        super(source);
        this.rowData = rowData;
    }

    public Object getRowData() {
        return rowData;
    }

    public void setRowData(Object rowData) {
        this.rowData = rowData;
    }
}
