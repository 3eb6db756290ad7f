/*
 * Holds one function offered by the designer, with its function name, title, signature and
 * description each set once in the constructor and read back through plain getters; nothing here
 * checks or formats the values.
 */
package kd.bos.print.business.designer.function;

/**
 * 设计器函数：函数名、标题、签名及说明
 */
public class FunctionItem {
    private final String func;
    private final String title;
    private final String signature;
    private final String description;

    public FunctionItem(String func, String title, String signature, String description) {
        this.func = func;
        this.title = title;
        this.signature = signature;
        this.description = description;
    }

    public String getFunc() {
        return func;
    }

    public String getTitle() {
        return title;
    }

    public String getSignature() {
        return signature;
    }

    public String getDescription() {
        return description;
    }
}
