/*
 * Stand-in (print engine): the workflow data source of a print task - the bill's business key, its
 * form id and the template's workflow print parameters (wfParam).
 */
package kd.bos.print.core.data.datasource;

import java.util.Map;

public class WorkflowDataSource {

    private String businessKey;
    private String formId;
    private Map<String, Object> workFlowParams;

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Map<String, Object> getWorkFlowParams() {
        return workFlowParams;
    }

    public void setWorkFlowParams(Map<String, Object> workFlowParams) {
        this.workFlowParams = workFlowParams;
    }
}
