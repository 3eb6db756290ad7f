/*
 * Supplies the conversion steps every print control shares: baseConvert copies the hidden flag,
 * size and position onto the result's target and sets page printing to "nature". When a style is
 * present, it checks each border side and, if any is too thick, records a manual-adjustment
 * ConversionException instead of failing. The result's target must already be set, since every
 * step writes to it.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.business.metedata.transformer.convert.ConversionException;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.util.StringUtils;

public abstract class BaseControlConverter<S extends BaseControl, T extends kd.bos.print.api.metedata.control.BaseControl>
        extends ControlConverter<S, T> {

    /**
     * 转换-公共部分
     *
     * @param source        源
     * @param convertResult 转换返回结果<转换对象>
     * @param ctx           上下文，是一个map
     * @return 转换返回结果<转换对象>
     */
    protected ConvertResult<T> baseConvert(S source, ConvertResult<T> convertResult, Map ctx) {
        kd.bos.print.api.metedata.control.BaseControl target = convertResult.getTarget();
        target.setHidden(source.isHidden());
        // 宽、高
        convertWidthHeight(source, target, ctx);
        //定位
        target.setX(ConversionUtils.getLocaleNumByLocaleString(source.getX()));
        target.setY(ConversionUtils.getLocaleNumByLocaleString(source.getY()));
        target.setPrintAtPage("nature");
        // The style is checked for null first because checkWidth reads its border directly; the
        // error is only added to the result, and the conversion still returns normally.
        if (source.getStyle() != null && checkWidth(source, convertResult)) {
            convertResult.addError(new ConversionException(source.toString(),
                    ResManager.loadKDString("边框设置", "BaseControlConverter_0", "bos-print-business"),
                    "manual",
                    ResManager.loadKDString("可调整边框设置的线条粗细",
                            "BaseControlConverter_1", "bos-print-business"),
                    ResManager.loadKDString("边框设置超过最大值",
                            "BaseControlConverter_2", "bos-print-business"), 1));
        }
        return convertResult;
    }

    protected void convertWidthHeight(S source, kd.bos.print.api.metedata.control.BaseControl target, Map ctx) {
        // Width and height are filled only while the target still has none, so a size already
        // placed on the target survives; a null source size also leaves it unset.
        if (target.getWidth() == null && source.getWidth() != null) {
            LocaleValue<Number> width = ConversionUtils.getLocaleNumByLocaleString(source.getWidth());
            target.setWidth(width);
        }
        if (target.getHeight() == null && source.getHeight() != null) {
            LocaleValue<Number> height = ConversionUtils.getLocaleNumByLocaleString(source.getHeight());
            target.setHeight(height);
        }
    }

    private boolean checkWidth(S source, ConvertResult<T> convertResult) {
        Border oldBorder = source.getStyle().getBorder();
        int i = 0;
        // Each side is tested in its own try, so a value that fails to parse, such as one with a
        // non-numeric prefix, counts as not too wide and the other sides are still checked.
        try {
            if (overMaxWidth(oldBorder.getTop())) {
                i++;
            }
        } catch (Exception e) {
        }
        try {
            if (overMaxWidth(oldBorder.getBottom())) {
                i++;
            }
        } catch (Exception e) {
        }
        try {
            if (overMaxWidth(oldBorder.getLeft())) {
                i++;
            }
        } catch (Exception e) {
        }
        try {
            if (overMaxWidth(oldBorder.getRight())) {
                i++;
            }
        } catch (Exception e) {
        }
        if (i > 0) {
            return true;
        }
        return false;
    }

    private boolean overMaxWidth(String value) {
        if (StringUtils.isNotEmpty(value)) {
            // The width is the text before the first underscore with "px" removed: "3px_x" gives
            // 3.0, which is over the limit of 2, while "2px_x" gives 2.0 and passes; null or empty
            // values also pass.
            String[] configs = value.split("_");
            Double num = Double.valueOf(configs[0].replace("px", ""));
            if (num > 2) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public String getControlType() {
        return null;
    }
}
