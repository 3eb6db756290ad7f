/*
 * Holds one function category for the designer; key, name and the list of items are set once in
 * the constructor, and the list is kept as passed, not copied.
 */
package kd.bos.print.business.designer.function;

import java.util.List;

/**
 * 设计器函数分类：标识、名称及其函数
 */
public class FunctionBuilder {
    private final String key;
    private final String name;
    private final List<FunctionItem> items;

    public FunctionBuilder(String key, String name, List<FunctionItem> items) {
        this.key = key;
        this.name = name;
        this.items = items;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<FunctionItem> getItems() {
        return items;
    }
}
