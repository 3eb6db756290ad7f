/*
 * Holds the print jobs meant for one print client service. It keeps the service number and a list
 * of task maps that callers append to.
 */
package kd.bos.print.service.webapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打印客户端服务的打印任务
 */
public class ClientPrintTask {
    private String serviceNumber;
    /**
     * The list is created empty and is final, so getTasks never returns null. It returns the live
     * list, not a copy.
     */
    private final List<Map<String, Object>> tasks = new ArrayList<>();

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public List<Map<String, Object>> getTasks() {
        return tasks;
    }

    public void addTask(Map<String, Object> task) {
        tasks.add(task);
    }
}
