/*
 * Base for converters that turn a metadata element into a print control. ctConvert copies the
 * shared identity fields into the result's target: the type from getControlType, plus id, parent
 * id, key and name. Subclasses build on ctConvert in their own convert, because this class's
 * convert returns null.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import java.util.Map;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.converter.GenericConverter;

/**
 * 控件转换器
 */
public abstract class ControlConverter<S extends AbstractElement, T extends Control> implements GenericConverter<S, T> {

    /**
     * 控件类型
     */
    public abstract String getControlType();

    /**
     * 转换控件基础信息
     */
    protected ConvertResult<T> ctConvert(S source, ConvertResult<T> convertResult) {
        Control target = convertResult.getTarget();
        target.setType(getControlType());
        target.setId(source.getId());
        // Layout cells are not given the source's parent id, so for them the target's parent id
        // stays as it was.
        if (!(source instanceof LayoutCell)) {
            target.setParentId(source.getParentId());
        }
        target.setKey(source.getKey());
        target.setName(ConversionUtils.getNameByLocaleString(source.getName()));
        return convertResult;
    }

    /**
     * 不提供通用转换过程，请根据业务扩展
     */
    @Override
    public ConvertResult<T> convert(S source, Map ctx) {
        return null;
    }
}
