/*
 * Carries what one template upgrade returns: the old and new template ids, the code, the localized
 * name, a compatibility figure, the detailed MetaUpdatReport and a difference-analysis string.
 * There are only getters and setters, so every field stays null until it is set.
 */
package kd.bos.print.business.metedata.bean;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 模板升级的返回信息
 */

public class MetaUpdateResult {

    private String tplId;

    private String newTplId;

    private String tplCode;

    private LocaleString tplName;

    private BigDecimal compatibility;

    /**
     * The report is held by reference, so changes made to it through its own getters after it is
     * set show up here too.
     */
    private MetaUpdatReport metaUpdatReport;

    private String differenceAnalysis;

    public MetaUpdatReport getMetaUpdatReport() {
        return metaUpdatReport;
    }

    public void setMetaUpdatReport(MetaUpdatReport metaUpdatReport) {
        this.metaUpdatReport = metaUpdatReport;
    }

    public LocaleString getTplName() {
        return tplName;
    }

    public void setTplName(LocaleString tplName) {
        this.tplName = tplName;
    }

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public String getTplCode() {
        return tplCode;
    }

    public void setTplCode(String tplCode) {
        this.tplCode = tplCode;
    }

    public String getNewTplId() {
        return newTplId;
    }

    public void setNewTplId(String newTplId) {
        this.newTplId = newTplId;
    }

    public BigDecimal getCompatibility() {
        return compatibility;
    }

    public void setCompatibility(BigDecimal compatibility) {
        this.compatibility = compatibility;
    }

    public String getDifferenceAnalysis() {
        return differenceAnalysis;
    }

    public void setDifferenceAnalysis(String differenceAnalysis) {
        this.differenceAnalysis = differenceAnalysis;
    }


}
