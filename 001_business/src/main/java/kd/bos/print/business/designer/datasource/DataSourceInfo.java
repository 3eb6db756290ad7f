/*
 * Serializable bean that holds a data-source description: entity id, form id, model type, the list
 * of data-source nodes, a version and a data-source version, plus a workflow flag. The full
 * constructor sets everything except the workflow flag, and the setters allow each field to be
 * changed afterwards.
 */
package kd.bos.print.business.designer.datasource;

import java.io.Serializable;
import java.util.List;

/**
 * 数据源结构
 */
public class DataSourceInfo implements Serializable {
    private String version;
    /**
     * "1.0.00" is the default only for the no-argument constructor. The full constructor
     * overwrites it with whatever it is passed, including null.
     */
    private String dsVer = "1.0.00";
    private boolean containWf;
    private String modelType;
    private String entityId;
    private String formId;
    private List dataSource;

    public DataSourceInfo() {
    }

    /**
     * containWf is not a parameter, so it stays false until setContainWf is called.
     */
    public DataSourceInfo(String entityId, String formId, String modelType, List dataSource, String version, String dsVer) {
        this.entityId = entityId;
        this.formId = formId;
        this.modelType = modelType;
        this.dataSource = dataSource;
        this.version = version;
        this.dsVer = dsVer;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List getDataSource() {
        return dataSource;
    }

    public void setDataSource(List dataSource) {
        this.dataSource = dataSource;
    }

    public String getDsVer() {
        return dsVer;
    }

    public void setDsVer(String dsVer) {
        this.dsVer = dsVer;
    }

    public boolean isContainWf() {
        return containWf;
    }

    public void setContainWf(boolean containWf) {
        this.containWf = containWf;
    }

}
