/*
 * Names a print client service by its number and lists the printers to remove from it as strings.
 * Both fields start null and keep whatever is set.
 */
package kd.bos.print.service.webapi;

import java.util.List;

/**
 * 删除打印机的参数：服务编码及打印机地址
 */
public class DelPrinterParam {
    private String serviceNumber;
    private List<String> printers;

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public List<String> getPrinters() {
        return printers;
    }

    public void setPrinters(List<String> printers) {
        this.printers = printers;
    }
}
