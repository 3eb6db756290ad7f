/*
 * Holds the result of comparing a template before and after conversion: control counts, a
 * conversion rate, a score and a remark, plus lists of ConversionException grouped by string key
 * in two maps. Callers fill those lists through the getters, which return the live maps.
 */
package kd.bos.print.business.metedata.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.print.business.metedata.transformer.convert.ConversionException;

/**
 * 差异报告 包括详细项、差异项
 */
public class MetaUpdatReport {


    /**
     * Field initializers run before this body even though the maps are declared below, so both
     * maps already exist here. Pre-creating the three tip keys and four exception keys lets
     * callers append with get(key).add(...) without a null check.
     */
    public MetaUpdatReport() {
        fixTips.put("tips", new ArrayList<>());
        fixTips.put("manual", new ArrayList<>());
        fixTips.put("error", new ArrayList<>());
        exceptionMap.put("container", new ArrayList<>());
        exceptionMap.put("text", new ArrayList<>());
        exceptionMap.put("other", new ArrayList<>());
        exceptionMap.put("ds", new ArrayList<>());
    }

    // 以下为差异分析部分

    private String conversionRate; // 转换率
    /**
     * Both counts start at 0 rather than null, so unboxing them before any setter call does not
     * fail.
     */
    private Integer controlsNum = 0; // 可跟踪控件数
    private Integer errorControlsNum = 0; // 差异控件数

    // 以下为整改建议部分
    private String score; // 分数
    private String generalRemark; // 说明

    // 差异项
    private HashMap<String, List<ConversionException>> fixTips = new HashMap();
    private HashMap<String, List<ConversionException>> exceptionMap = new HashMap();

    public Integer getControlsNum() {
        return controlsNum;
    }

    public void setControlsNum(Integer controlsNum) {
        this.controlsNum = controlsNum;
    }

    public Integer getErrorControlsNum() {
        return errorControlsNum;
    }

    public void setErrorControlsNum(Integer errorControlsNum) {
        this.errorControlsNum = errorControlsNum;
    }

    public String getConversionRate() {
        return conversionRate;
    }

    public HashMap<String, List<ConversionException>> getFixTips() {
        return fixTips;
    }

    public HashMap<String, List<ConversionException>> getExceptionMap() {
        return exceptionMap;
    }

    /**
     * Replaces the whole map, so the keys preset by the constructor are gone unless the new map
     * carries them.
     */
    public void setExceptionMap(HashMap<String, List<ConversionException>> exceptionMap) {
        this.exceptionMap = exceptionMap;
    }

    public void setConversionRate(String conversionRate) {
        this.conversionRate = conversionRate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getGeneralRemark() {
        return generalRemark;
    }

    public void setGeneralRemark(String generalRemark) {
        this.generalRemark = generalRemark;
    }
}
