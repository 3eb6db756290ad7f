/*
 * Unchecked exception that records why converting one control failed: the control name, an ID or
 * key, a type string, help text and an int weight, with the message passed to RuntimeException.
 * The tips, manual and error values in ConvertConstants fit the type field, and the setters let
 * callers fill or change fields after construction.
 */
package kd.bos.print.business.metedata.transformer.convert;

public class ConversionException extends RuntimeException {

    /**
     * 组件名称
     */
    private String controlName;

    /**
     * 转换失败 异常类型
     */
    private String conversionExceptionType;

    /**
     * ID或Key
     */
    private String name;

    /**
     * 提示内容
     */
    private String help;

    /**
     * 权重
     */
    private int weight;


    public int getWeight() {
        return weight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getControlName() {
        return controlName;
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getConversionExceptionType() {
        return conversionExceptionType;
    }

    public void setConversionExceptionType(String conversionExceptionType) {
        this.conversionExceptionType = conversionExceptionType;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * 转换异常
     *
     * @param controlName
     * @param name
     * @param conversionExceptionType
     * @param help
     * @param message
     * @param weight
     */
    public ConversionException(String controlName, String name, String conversionExceptionType, String help, String message, int weight) {
        // Only the message goes to the superclass; no cause is attached on this path.
        super(message);
        this.controlName = controlName;
        this.name = name;
        this.help = help;
        this.conversionExceptionType = conversionExceptionType;
        this.weight = weight;
    }


    /**
     * Wraps an underlying failure; the structured fields stay null and weight stays 0.
     */
    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
