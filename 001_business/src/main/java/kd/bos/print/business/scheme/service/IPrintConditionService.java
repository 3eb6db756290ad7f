/*
 * Declares the conditional printing contract for a bill form. It checks whether a print condition
 * is stored, turns bill ids into print jobs grouped by matching template, or maps each template to
 * the bill ids it matches.
 */
package kd.bos.print.business.scheme.service;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 条件打印服务
 */
public interface IPrintConditionService {

    /**
     * 判断单据是否设置了条件打印
     *
     * @param billFormNumber 单据类型标识
     * @return true 设置了条件打印
     */
    boolean haveNewPrintCondition(String billFormNumber);

    /**
     * 生成打印作业
     *
     * @param billFormNumber 单据类型标识
     * @param pkIds 待打印单据
     * @param view 操作视图
     * @param printerId 打印机
     * @param caption 打印作业名称
     * @param workflowParam 工作流参数
     * @return 打印作业数据
     */
    Map<String, Object> buildPrintJobByCondition(String billFormNumber, List<Object> pkIds,
                                                 IFormView view, Object printerId,
                                                 String caption, Map<String, Object> workflowParam);


    /**
     * Returns a map from template id to the bill ids that template matched. It builds no jobs or
     * messages.
     */
    Map<Object, List<Object>> getMatchIdsWithTemplate(String formNumber, List<Object> pkIds);

}
