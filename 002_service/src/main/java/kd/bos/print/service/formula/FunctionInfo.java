package kd.bos.print.service.formula;

/**
 * 公式中的函数：函数名及其在公式中的起始表达式序号
 */
public class FunctionInfo {
    private final String name;
    private final int index;

    public FunctionInfo(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
