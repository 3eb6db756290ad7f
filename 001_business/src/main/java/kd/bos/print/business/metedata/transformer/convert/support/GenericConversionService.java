/*
 * Keeps a registry of converters keyed by source class name and routes designer control metadata
 * to them. The constructor first registers each ControlConverter implementation found by a
 * reflective scan, under the source type that converter reports. It then maps the known control
 * classes explicitly, so an explicit entry replaces a scanned one with the same key. A conversion
 * looks up the converter by the source's runtime class name and runs it, with or without the
 * stored context. It then applies whichever base, control-setting and data-source passes that
 * converter supports.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.plugin.support.util.Assert;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.print.control.Amount;
import kd.bos.metadata.print.control.Barcode;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.DataColumn;
import kd.bos.metadata.print.control.DataGrid;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.metadata.print.control.Footer;
import kd.bos.metadata.print.control.Header;
import kd.bos.metadata.print.control.Image;
import kd.bos.metadata.print.control.Label;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.metadata.print.control.LayoutGrid;
import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.metadata.print.control.QRCode;
import kd.bos.metadata.print.control.Text;
import kd.bos.print.business.metedata.transformer.convert.ClassUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.converter.GenericConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.DataColumnConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.DataGridCellConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.DataGridConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.DataRowConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.FooterConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.HeaderConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.LayoutColumnConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.LayoutGridCellConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.LayoutGridConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.LayoutGridRowConverter;
import kd.bos.print.business.metedata.transformer.convert.support.container.SubDataGridConverter;

/**
 * 通用转化实现服务
 */
public class GenericConversionService implements ConfigurableConversionService {

    /**
     * Lookups use exact class names. A subclass of a registered control finds no converter unless
     * it is registered itself.
     */
    private final Map<String, GenericConverter> converterCache = new ConcurrentHashMap<String, GenericConverter>(32);
    // 存参数上下文
    private Map ctx;
    private final static Log log = LogFactory.getLog(GenericConversionService.class);

    /**
     * Order matters here: scanned converters are added first, and the explicit calls below
     * overwrite any entry with the same key. newInstance needs an accessible no-argument
     * constructor on each scanned class. Its checked exceptions propagate and abort construction,
     * and a scanned class that is not a GenericConverter fails the cast.
     */
    public GenericConversionService() throws InstantiationException, IllegalAccessException {
        // 反射扫描转化器实现类
        for (Class<?> converterClass : ClassUtils.getAllInterfaceAchieveClass(ControlConverter.class)) {
            addConverter((GenericConverter) converterClass.newInstance());
        }
        addConverter(Footer.class.getName(), new FooterConverter());
        addConverter(Header.class.getName(), new HeaderConverter());
        addConverter(Text.class.getName(), new TextConverter());
        addConverter(QRCode.class.getName(), new QRCodeConverter());
        addConverter(Image.class.getName(), new ImageConverter());
        addConverter(Barcode.class.getName(), new BarcodeConverter());
        addConverter(Amount.class.getName(), new AmountToTextConverter());

        addConverter(DataColumn.class.getName(), new DataColumnConverter());
        addConverter(DataCell.class.getName(), new DataGridCellConverter());
        addConverter(DataGrid.class.getName(), new DataGridConverter());
        addConverter(DataRow.class.getName(), new DataRowConverter());
        // 布局
        addConverter(LayoutColumn.class.getName(), new LayoutColumnConverter());
        addConverter(LayoutCell.class.getName(), new LayoutGridCellConverter());
        addConverter(LayoutGrid.class.getName(), new LayoutGridConverter());
        // The Label entry after this reuses the instance stored under Text at that moment. It must
        // therefore stay after the Text registration, and both keys end up sharing one converter
        // object and its fields.
        addConverter(LayoutRow.class.getName(), new LayoutGridRowConverter());
        // label 和 text 可以共用
        addConverter(Label.class.getName(), converterCache.get(Text.class.getName()));

    }

    @Override
    public boolean canConvert(Class<?> source, Class<?> target) {
        return false;
    }

    @Override
    public Object convert(Object source) {
        // Runs with whatever context an earlier convert(source, context) call left in the field,
        // or null if there was none. A null source throws NullPointerException from getClass.
        return convert(source, source.getClass());
    }

    @Override
    public Object convert(Object source, Map context) {
        // The context is kept in an instance field, not passed down. invokeConverter and every
        // later call on this service see it until it is replaced.
        ctx = context;
        return convert(source, source.getClass());
    }

    /**
     * Returns null when the type is null and the source is null, or when no converter is
     * registered for the exact class name. Otherwise it returns the ConvertResult built by
     * invokeConverter. A non-null source that is not an instance of sourceType is rejected with
     * IllegalArgumentException.
     */
    public Object convert(Object source, Class<?> sourceType) {
        if (sourceType == null) {
            Assert.isTrue(source == null, "Source must be [null] if source type == [null]");
            return null;
        }
        if (source != null && !sourceType.isInstance(source)) {
            throw new IllegalArgumentException("Source to convert from must be an instance of [" +
                    sourceType + "]; instead it was a [" + source.getClass().getName() + "]");
        }
        GenericConverter converter = getConverter(sourceType);
        if (converter == null) {
            return null;
        }

        return invokeConverter(converter, source);
    }

    public void addConverter(String key, GenericConverter converter) {
        converterCache.put(key, converter);
    }

    @Override
    public void addConverter(GenericConverter converter) {
        // The key is the sourceType entry of the converter's pair map, and it must be a class name
        // for getConverter to find it. A converter without that entry would be put under a null
        // key, which ConcurrentHashMap rejects with NullPointerException.
        String key = (String) converter.getConvertPairType().get("sourceType");
        addConverter(key, converter);
    }

    @Override
    public void removeConvertible(Class<?> sourceType, Class<?> targetType) {

    }

    /**
     * 调用转换器转换控件
     *
     * @param converter
     * @param source
     * @return
     */
    private ConvertResult invokeConverter(GenericConverter converter, Object source) {
        // Only the listed converter classes, and their subclasses, get the context in the main
        // convert call; all others use the single-argument form. Exceptions thrown by that main
        // call are not caught here.
        ConvertResult result = null;
        // textControl 转化需要 ctx 上下文
        // 布局元素复杂，也可能包含表格控件，需要使用
        if (converter instanceof TextConverter
                || converter instanceof LayoutGridCellConverter
                || converter instanceof DataGridConverter
                || converter instanceof DataRowConverter
                || converter instanceof SubDataGridConverter
                ) {
            result = converter.convert(source, ctx);
        } else {
            // 调用转换相关方法
            result = converter.convert(source);
        }
        // The three passes run in this order on the same result, each only if the converter
        // implements that type. Any Throwable from them is logged, and the partly filled result is
        // still returned.
        try {

            // 基础属性转换
            if (converter instanceof BaseControlConverter) {
                ((BaseControlConverter) converter).baseConvert((BaseControl) source, result, ctx);
            }
            // 控件设置转换
            if (converter instanceof ControlConverter) {
                ((ControlConverter) converter).ctConvert((BaseControl) source, result);
            }
            // 数据源相关转换
            if (converter instanceof BaseDsControlConverter) {
                ((BaseDsControlConverter) converter).dsConvert((BaseControl) source, result, ctx);
            }
            return result;
        } catch (Throwable ex) {
            log.error(ex);
        }
        return result;
    }

    private String getKey(Class<?> sourceType) {
        return sourceType.getName();
    }

    /**
     * The default lookup matches only the exact name of sourceType. A subclass may override it.
     */
    protected GenericConverter getConverter(Class<?> sourceType) {
        String key = getKey(sourceType);
        return converterCache.get(key);
    }
}
