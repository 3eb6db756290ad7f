/*
 * A plain bean with the id, number and name of one print template, filled by
 * PrintMultiLangService.queryTplIds from a query row. All fields start null.
 */
package kd.bos.print.service.webapi;

/**
 * 打印模板信息（按业务对象列出应用的模板）
 */
public class PrintTplInfo {
    private String id;
    private String number;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
