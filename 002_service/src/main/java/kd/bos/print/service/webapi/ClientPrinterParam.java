/*
 * A plain bean for one print client service: its number, name, tenant id and code, the instanceN
 * value, and its printers as maps of properties. No field has a default or a check, so printers
 * stays null until setPrinters is called and callers must allow for that.
 */
package kd.bos.print.service.webapi;

import java.util.List;
import java.util.Map;

/**
 * 打印客户端服务及其打印机（添加打印机的参数、查询打印机的结果）
 */
public class ClientPrinterParam {
    private String serviceNumber;
    private String serviceName;
    private String tenantId;
    private String tenantCode;
    private String instanceN;
    /**
     * Each printer is a map from property name to value; this class fixes no keys.
     */
    private List<Map<String, Object>> printers;

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getInstanceN() {
        return instanceN;
    }

    public void setInstanceN(String instanceN) {
        this.instanceN = instanceN;
    }

    public List<Map<String, Object>> getPrinters() {
        return printers;
    }

    public void setPrinters(List<Map<String, Object>> printers) {
        this.printers = printers;
    }
}
