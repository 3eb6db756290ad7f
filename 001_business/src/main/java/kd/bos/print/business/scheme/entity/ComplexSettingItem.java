/*
 * Holds one print-condition row: filter type, name, condition, template id, printer and enabled
 * flag. initSettingEntry in PrintNewSchemeFormPlugin builds a list of these from the stored
 * condition JSON and copies each item's values into the matching row of the entry grid.
 */
package kd.bos.print.business.scheme.entity;

/**
 * 复杂配置实体对象。<br>
 */
public class ComplexSettingItem {



    private int id;
    private int seq;
    private String filterName;
    private String filterTemplateId;
    private Object filterCondition;
    private boolean enable;
    private String filterPrinter;
    /**
     * Exposed through getFiltertype and setFiltertype; the form plugin opens no filter editor for
     * type 2, and validation allows at most one row of that type.
     */
    private int type;

    public int getFiltertype() {
        return type;
    }

    public void setFiltertype(int type) {
        this.type = type;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getSeq() {
        return seq;
    }
    public void setSeq(int seq) {
        this.seq = seq;
    }
    public String getFiltername() {
        return filterName;
    }
    public void setFiltername(String filtername) {
        this.filterName = filtername;
    }
    public String getFiltertemplateid() {
        return filterTemplateId;
    }
    public void setFiltertemplateid(String filtertemplateid) {
        this.filterTemplateId = filtertemplateid;
    }
    public Object getFiltercondition() {
        return filterCondition;
    }
    public void setFiltercondition(Object filtercondition) {
        this.filterCondition = filtercondition;
    }
    public String getFilterprinter() {
        return filterPrinter;
    }
    public void setFilterprinter(String filterprinter) {
        this.filterPrinter = filterprinter;
    }
    public boolean isEnable() {
        return enable;
    }
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
