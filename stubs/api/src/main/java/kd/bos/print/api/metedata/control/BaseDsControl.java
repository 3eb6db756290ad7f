/*
 * Stand-in (print engine): an element bound to data - data source key ("<form>", "<form>.<entry>",
 * "$DsKey=[System]", ...), data-source type ("Main", "Entry", "Sys", "Formula", ...), bound field, the
 * text shown for the binding per language, and a formula's parts (formulaData) when it is one.
 * Elements of a type that has no class of its own are read as this class.
 */
package kd.bos.print.api.metedata.control;

import java.util.List;

import kd.bos.print.api.metedata.LocaleValue;

public class BaseDsControl extends BaseControl {

    private static final long serialVersionUID = 1L;

    private String dataSource;
    private String dsType;
    private String bindField;
    private LocaleValue<String> bindText;
    private List<Object> formulaData;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDsType() {
        return dsType;
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public LocaleValue<String> getBindText() {
        return bindText;
    }

    public void setBindText(LocaleValue<String> bindText) {
        this.bindText = bindText;
    }

    public List<Object> getFormulaData() {
        return formulaData;
    }

    public void setFormulaData(List<Object> formulaData) {
        this.formulaData = formulaData;
    }
}
