/*
 * Enum of data-source kinds. Each constant's code is written to a node's DsType entry and its icon
 * to the Icon entry.
 */
package kd.bos.print.business.designer.datasource;

public enum  DsType {
    Root("Root", "qita"),
    Sys("Sys", "xitongziduan"),
    Main("Main", "zhushujuyuan"),
    Ref("Ref", "yinrushujuyuan"),
    Custom("Custom", "zidingyishujjuyuan"),
    Workflow("Workflow", "gongzuoliu"),
    //不需要显示，后端使用
    Head("Head"),
    Entry("Entry", "danjuti"),
    Subentry("Subentry", "zidanjuti"),
    Report("Report"),
    ReportEntry("ReportEntry"),
    Approveline("Approveline"),
    Approveactivity("Approveactivity"),
    Attach("Attach", "fujianmianban"),
    /**
     * The code "Formula" differs in case from the constant name FORMULA.
     */
    FORMULA("Formula")
    ;

    private String code;
    private String icon;



    /**
     * The one-argument constructor leaves icon null. Head, Report, ReportEntry, Approveline,
     * Approveactivity and FORMULA therefore give a null Icon.
     */
    DsType(String dsType) {
        this.code = dsType;
    }
    DsType(String dsType, String icon){
        this.code = dsType;
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }
}
