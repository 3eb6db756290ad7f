/*
 * Enum of field kinds used in print field nodes. code becomes the TextFormat under InitAttr, icon
 * becomes Icon, and type becomes Type.
 */
package kd.bos.print.business.designer.datasource;

public enum  FieldType {

    Text("Text", "wenben3"),
    Number("Number", "shuzhi2"),
    Amount("Amount", "jine"),
    Time("Time", "shijian"),
    Date("Date", "riqi2"),
    Attach("Attach", "fujian"),
    Image("Image","tupian3","Image")
    ;
    private String type;
    private String code;
    private String icon;

    FieldType(String code, String icon){
        this.code = code;
        this.icon = icon;
        // The two-argument constructor sets type to "Text", so every constant except Image reports
        // the Type "Text", and Image reports "Image".
        this.type = "Text";
    }

    FieldType(String code, String icon,String type){
        this.code = code;
        this.icon = icon;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }
}
