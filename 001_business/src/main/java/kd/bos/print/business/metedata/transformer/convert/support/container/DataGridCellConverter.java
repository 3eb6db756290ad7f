/*
 * Turns a designer DataCell into a DataGridCell. The inherited layout-cell conversion fills the
 * shared properties first. Amount formatting is then applied from a JSON pre-script. Next, the
 * cell type is chosen by looking up the parent row in the ctx "mapItems" map: cells in a detail
 * row become Detail cells, and all other cells become Statistic or Normal cells. Statistic cells
 * get their stat type from the source's stat type and stat range. Unsupported cases are added as
 * errors on the ConvertResult instead of being thrown, so conversion continues.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.print.control.Amount;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell;
import kd.bos.print.api.metedata.control.prop.UpperCase;
import kd.bos.print.business.metedata.transformer.convert.ConversionException;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;

public class DataGridCellConverter<S extends DataCell, T extends DataGridCell>
        extends LayoutGridCellConverter<S, T> {

    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", DataCell.class.getName());
        convertPair.put("targetType", DataGridCell.class.getName());
        return convertPair;
    }

    @Override
    public ConvertResult<T> convert(S source, Map ctx) {
        // ctx must carry "mapItems", which maps control ids to controls. Each cell's parent id has
        // to resolve to a DataRow in this map, because isInDetailRow casts the entry and reads its
        // row type.
        Map<String, BaseControl<?>> mapKeyItems = (Map<String, BaseControl<?>>) ctx.get("mapItems");

        ConvertResult<T> convertResult = new ConvertResult<>();
        // The target is created before the super call, so the inherited conversion and the later
        // steps all write into the same DataGridCell.
        convertResult.setTarget(new DataGridCell());
        T target = convertResult.getTarget();

        super.convert(source, convertResult, ctx);

        // 写入
        if (!source.getPreScript().isEmpty() && ConversionUtils.isJSONValid(source.getPreScript())) {
            Amount amount = JSONObject.parseObject(source.getPreScript(), Amount.class);
            setWriting(amount, target);
        }

        // 是否在明细行
        if (isInDetailRow(source, mapKeyItems)) {
            dataRowCellHandler(source, mapKeyItems, convertResult);
        } else {
            normalRowCellHandler(source, mapKeyItems, convertResult);
        }

        if (source.isSumAfterFormat()) {

        }
        return convertResult;
    }

    /**
     * Compares the parent row's type with "detail" ignoring case, so "Detail" and "DETAIL" both
     * count as detail rows.
     */
    private boolean isInDetailRow(S source, Map<String, BaseControl<?>> mapKeyItems) {
        DataRow dataRow = (DataRow) mapKeyItems.get(source.getParentId());
        if ("detail".equalsIgnoreCase(dataRow.getRowType())) {
            return true;
        }
        return false;
    }

    /**
     * Outside detail rows, only a "stat" source cell becomes a Statistic cell. Any other cell
     * type, including null, becomes Normal with noStat.
     */
    private void normalRowCellHandler(S source, Map<String, BaseControl<?>> mapKeyItems,
            ConvertResult<T> convertResult) {
        T target = convertResult.getTarget();
        if ("stat".equals(source.getCellType())) {
            target.setCellType("Statistic");
            setStatType(source, convertResult);
        } else {
            target.setCellType("Normal");
            target.setStatType("noStat");
        }
    }

    /**
     * Cells in a detail row always end up Detail with noStat. A "stat" cell here is not turned
     * into a statistic; instead a localized format error is added, and conversion carries on.
     */
    private void dataRowCellHandler(S source, Map<String, BaseControl<?>> mapKeyItems,
            ConvertResult<T> convertResult) {
        T target = convertResult.getTarget();
        target.setCellType("Detail");
        target.setStatType("noStat");
        if ("field".equals(source.getCellType())) {
            String s = "=$" + source.getName().getLocaleValue();

        } else if ("stat".equals(source.getCellType())) {
            convertResult.addError(
                    new ConversionException(source.toString(), ResManager.loadKDString("格式异常",
                            "DataGridCellConverter_0", "bos-print-business", new Object[0]), "error", ResManager.loadKDString("无",
                            "DataGridCellConverter_1", "bos-print-business", new Object[0]), ResManager.loadKDString("数据行不允许有统计数据信息",
                            "DataGridCellConverter_2", "bos-print-business", new Object[0]), 10));
        }
    }

    /**
     * A letterType of "lowercase" turns uppercase rendering off, while any other value selects the
     * Chinese uppercase form. The currency code is first taken from the symbol, or "-" when the
     * symbol is empty. If either the code or the symbol is to be shown, it is then replaced by
     * "FROM_CURRENCY". For example, symbol "$" with showCySymbol true ends with currency code
     * "FROM_CURRENCY".
     */
    private void setWriting(Amount source, T target) {
        if ("lowercase".equals(source.getLetterType())) {
            target.setUppercaseType(UpperCase.getNoUpper());
        } else {
            target.setUppercaseType(UpperCase.getZhUpper());
        }
        if (source.getSymbol().isEmpty()) {
            target.setCurrencyCode("-");
        } else {
            target.setCurrencyCode(source.getSymbol());
        }
        target.setPrecision(-1);
        target.setIgnoreTailZero(source.isIgnoreTailZero());
        target.setIgnoreZero(source.isIgnoreZero());
        target.setShowCurrencySymbol(source.isShowCySymbol());
        target.setShowCurrencyCode(source.isShowCyCode());
        if (source.isShowCyCode() || source.isShowCySymbol()) {
            target.setCurrencyCode("FROM_CURRENCY");
        }
        target.setTextFormat("Amount");
    }

    /**
     * An empty stat type counts as "sum". Sum maps the range as follows: group→groupSum,
     * cumulation→sum, area→pageSum, and any other range→noStat. For example, stat type "" with
     * range "area" gives pageSum. A non-sum type such as "avg" gives noStat and also adds an
     * unsupported-statistic error.
     */
    private void setStatType(S source, ConvertResult<T> convertResult) {
        T target = convertResult.getTarget();
        String statType = source.getStatType();
        String statRange = source.getStatRange();
        if (statType.isEmpty()) {
            statType = "sum";
        }
        if ("sum".equals(statType)) {
            if ("group".equals(statRange)) {
                target.setStatType("groupSum");
            } else if ("cumulation".equals(statRange)) {
                target.setStatType("sum");
            } else if ("area".equals(statRange)) {
                target.setStatType("pageSum");
            } else {
                target.setStatType("noStat");
            }
        } else {
            target.setStatType("noStat");
            if (!statType.isEmpty()) {
                convertResult.addError(
                        new ConversionException(source.toString(), ResManager.loadKDString("统计方式不支持",
                                "DataGridCellConverter_3", "bos-print-business", new Object[0]), "error", ResManager.loadKDString("不可调整",
                                "DataGridCellConverter_4", "bos-print-business", new Object[0]), ResManager.loadKDString("统计方式暂不支持",
                                "DataGridCellConverter_5", "bos-print-business", new Object[0]), 10));
            }
        }
    }

    @Override
    public String getControlType() {
        return "DataCell";
    }
}
