/*
 * Before data binding, fills the "detail" entry grid with one row per conversion issue in the
 * reportJson form parameter, showing control name, message and help text.
 */
package kd.bos.print.business.designer.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.print.business.metedata.bean.MetaUpdatReport;
import kd.bos.print.business.metedata.transformer.convert.ConversionException;

public class ReportInfoPlugin extends AbstractListPlugin {

    /**
     * Holds the report parsed from reportJson; it is replaced on every bind.
     */
    private MetaUpdatReport metaUpdatReport;
    @Override
    public void beforeBindData(EventObject event) {
        try {
            FormShowParameter showParameter = getView().getFormShowParameter();
            String reportJson = (String) showParameter.getCustomParam("reportJson");
            // fastjson maps the JSON onto MetaUpdatReport. A missing parameter or bad JSON ends in
            // an exception that the catch below swallows, leaving the grid as bound.
            metaUpdatReport = JSONObject.parseObject(reportJson, MetaUpdatReport.class);

            HashMap<String, List<ConversionException>> map = metaUpdatReport.getFixTips();

            List<ConversionException> conversionExceptions = new ArrayList<>();

            int i = 0;
            // Issues under every key are flattened into one list, in the map's iteration order.
            for (Map.Entry<String, List<ConversionException>> entry : map.entrySet()) {
                conversionExceptions.addAll(entry.getValue());
            }

            if (conversionExceptions.size() > 0) {
                // All rows are created in one call, then row i gets the i-th issue, e.g. three
                // issues fill rows 0 to 2.
                getModel().batchCreateNewEntryRow("detail", conversionExceptions.size());
                for (ConversionException conversionException : conversionExceptions) {
                    getModel().setValue("name", conversionException.getControlName(), i);
                    getModel().setValue("result", conversionException.getMessage(), i);
                    getModel().setValue("suggestion", conversionException.getHelp(), i);
                    i++;
                }
            }
            getModel().clearNoDataRow();
        }catch (Exception ex){
            return;
        }
    }
}
