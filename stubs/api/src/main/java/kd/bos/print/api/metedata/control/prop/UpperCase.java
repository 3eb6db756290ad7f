/*
 * Stand-in (print engine): how an amount is written out in words - type "NoUpper" (as digits) or
 * "ZhUpper" (Chinese upper-case money text). In JSON: {"type": "ZhUpper"}.
 */
package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

public class UpperCase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    public UpperCase() {
    }

    private UpperCase(String type) {
        this.type = type;
    }

    public static UpperCase getNoUpper() {
        return new UpperCase("NoUpper");
    }

    public static UpperCase getZhUpper() {
        return new UpperCase("ZhUpper");
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
