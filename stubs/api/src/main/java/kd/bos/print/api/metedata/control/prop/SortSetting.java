/* Stand-in (print engine): one sort field of a data grid - data source, field, its display name and "asc"/"desc". */
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

public class SortSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dataSource;
    private String bindField;
    private String bindName;
    private String orderBy;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public String getBindName() {
        return bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
