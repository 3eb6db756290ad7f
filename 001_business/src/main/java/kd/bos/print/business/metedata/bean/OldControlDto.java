/*
 * Holds a single TextOverFlow string, read and written through its getter and setter.
 */
package kd.bos.print.business.metedata.bean;

public class OldControlDto {

    private String TextOverFlow;

    public String getTextOverFlow() {
        return TextOverFlow;
    }

    public void setTextOverFlow(String textOverFlow) {
        TextOverFlow = textOverFlow;
    }
}
