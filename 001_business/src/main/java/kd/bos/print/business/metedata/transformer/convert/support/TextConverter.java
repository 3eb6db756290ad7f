/*
 * Turns a designer text-like control into a print API Text; designer Text and LayoutCell sources
 * get extra divide settings. The context-taking convert stores the context in a field and fills a
 * new Text. A display format is parsed into date, time or number settings; without one, the format
 * type is looked up from the data source. Font, style, alignment, divide and overflow settings are
 * then copied, Text is the fallback format, and a grid parent is replaced by the paper id.
 * convertWidthHeight limits the size to the enclosing layout column and row.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.BaseGrid;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.prop.Padding;
import kd.bos.print.business.designer.datasource.DataSourceInfo;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.DataSourceUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.util.StringUtils;

/**
 * 文本控件转化器 即 LableContorl 转化 TextControl
 *
 */
public class TextConverter<S extends BaseControl, T extends Text> extends BaseDsControlConverter<S, T> {

    /**
     * Holds the context from the last context-taking convert. getTextFormat and fixPid read it, so
     * calling convert(source, result) directly uses whatever an earlier call stored.
     */
    protected Map map;

    @Override
    public Map<String, String> getConvertPairType() {
        Map<String, String> convertPair = new HashMap<>(2);
        convertPair.put("sourceType", kd.bos.metadata.print.control.Text.class.getName());
        convertPair.put("targetType", Text.class.getName());
        return convertPair;
    }

    private static final Log log = LogFactory.getLog(TextConverter.class);

    @Override
    public ConvertResult<T> convert(S source) {
        return null;
    }

    @Override
    public ConvertResult<T> convert(S source, Map ctx) {
        ConvertResult<T> convertResult = new ConvertResult<>();
        // The field must be set before filling, because getTextFormat and fixPid read it. The
        // service shares one instance between its Text and Label keys, so each call overwrites it.
        this.map = ctx;
        convertResult.setTarget((T) new Text());
        convert(source, convertResult);
        return convertResult;
    }

    @Override
    public ConvertResult<T> convert(S source, ConvertResult<T> convertResult) {
        Text target = convertResult.getTarget();
        // 文本显示格式
        String format = source.getFormat();
        if (null != format && StringUtils.isNotEmpty(format)) {
            // 设置文本格式
            setTextFormta(target, source);
        } else {
            getTextFormat(source, target);
        }
        // 文本控件工具 设置
        setToolsSetting(target, source);

        // 若 以上设置均无法设置除正确的format，则默认设置成文本
        if (null == target.getTextFormat()) {
            target.setTextFormat("Text");
        }
        // 如果父节点是表格，则需要修正父节点
        fixPid(source, target, map);

        return convertResult;
    }

    @Override
    protected void convertWidthHeight(S source, kd.bos.print.api.metedata.control.BaseControl target, Map ctx) {
        // 宽高设置
        // 获取 col ,row , 父元素为 cell
        Map<String, BaseControl> mapItems = (Map<String, BaseControl>) ctx.get("mapItems");
        // Reads mapItems, keyed by control id, to find the parent. Only a LayoutCell parent
        // supplies a column and a row to limit against. Each dimension is set only when the target
        // has none yet and the source has one.
        String parentId = source.getParentId();
        BaseControl parentElement = mapItems.get(parentId);
        boolean parentIsCell = parentElement instanceof LayoutCell;
        // 子控件自身没有宽取col宽，没有高取row高,取较小值
        if (null == target.getWidth() && null != source.getWidth()) {
            BaseControl col = null;
            if (parentIsCell) {
                // The cell's column value is used as a key into the same mapItems. If no control
                // is found, the control's own width is kept.
                col = mapItems.get(((LayoutCell) parentElement).getCol());
            }
            LocaleValue<Number> width = getNumberLocaleValue(source.getWidth(), col == null ? null : col.getWidth());
            target.setWidth(width);
        }
        if (null == target.getHeight() && null != source.getHeight()){
            BaseControl row = null;
            if (parentIsCell) {
                row = mapItems.get(((LayoutCell) parentElement).getRow());
            }
            LocaleValue<Number> height = getNumberLocaleValue(source.getHeight(), row == null ? null : row.getHeight());
            target.setHeight(height);
        }
    }

    private void fixPid(S source, kd.bos.print.api.metedata.control.BaseControl target, Map ctx) {

        // Grid rows, columns and cells do not exist as separate parents. So a control whose parent
        // is any BaseGrid gets the context's paperId as its parent. The change is written to the
        // source control, not to the target. The context must hold mapItems, or the lookup below
        // throws.
        String pid = source.getParentId();

        Map<String, BaseControl<?>> mapItems = (Map<String, BaseControl<?>>) ctx.get("mapItems");

        BaseControl pControl = mapItems.get(pid);
        // 对于表格控件 其列和行也是以表格数据源赋值给表格, 区别于控件列,无法分离
        // 所以只需要将cell、col、row置空
        if (pControl instanceof BaseGrid) {
            source.setParentId((String) ctx.get("paperId"));
        }
    }

    /**
     * 字符控件 列、行宽比较
     *
     * @param curLocale
     * @param parentLocale
     * @return
     */
    private LocaleValue<Number> getNumberLocaleValue(LocaleString curLocale, LocaleString parentLocale) {
        // Without a parent size, the control's own parsed size is returned unchanged.
        LocaleValue<Number> curNumber = ConversionUtils.getLocaleNumByLocaleString(curLocale);
        if (parentLocale == null) {
            return curNumber;
        }
        LocaleValue<Number> parentNumber = ConversionUtils.getLocaleNumByLocaleString(parentLocale);
        // Keeps the smaller value for each locale key. For example, a width of 120 against a
        // column width of 80 becomes 80, while 60 stays 60. Keys missing from the parent keep
        // their own value, and the parsed map is changed in place and returned.
        for (Map.Entry<String, Number> entry : curNumber.entrySet()) {
            String key = entry.getKey();
            Number number = entry.getValue();
            Number pNumber = parentNumber.get(key);
            if (pNumber != null && pNumber.floatValue() < number.floatValue()) {
                curNumber.put(key, pNumber);
            }
        }
        return curNumber;
    }

    /**
     * 获取文本格式,当且仅当无法通过文本显示格式获取文本格式时
     *
     * @param source
     * @param target
     */
    private void getTextFormat(S source, Text target) {
        // Needs the dataSourceInfo entry of the stored context. Any exception from the lookup is
        // swallowed and treated as a null type.
        DataSourceInfo dataSourceInfo = (DataSourceInfo) map.get("dataSourceInfo");
        String textFormat = null;
        try {
            textFormat = DataSourceUtils.getFormatType(dataSourceInfo, source);
        } catch (Exception e) {
            // ignore 打印表格，显示异常
        }
        // format 为空时再获取 formatType
        if (null != textFormat) {
            // Only Number is acted on, setting precision -1 and minus-sign negatives. A null type
            // gives Text. Any other type leaves the format unset, and convert then defaults it to
            // Text.
            if ("Number".equals(textFormat)) {
                target.setTextFormat("Number");
                target.setPrecision(-1);
                target.setNegativeType("-");
            }
        } else {
            target.setTextFormat("Text");
        }

    }

    /**
     * 文本控件 工具
     *
     * @param target
     * @param source
     */
    private void setToolsSetting(Text target, BaseControl source) {
        // The view text is cleared on every conversion, before the font and style settings.
        target.setViewText("");
        // 字体、颜色 设置
        setFontSetting(target, source);
        // 边距、边框 颜色 设置
        setStyleSetting(target, source);
        // 对齐方式设置
        target.setHorAlignment(new LocaleValue<>(source.getHorAlignment()));
        target.setVerAlignment(new LocaleValue<>(source.getVerAlignment()));
        // 间隔设置
        if (source instanceof kd.bos.metadata.print.control.Text) {
            // Divide settings are copied only from designer Text and LayoutCell sources. For any
            // other control type, the target keeps its defaults.
            kd.bos.metadata.print.control.Text text = (kd.bos.metadata.print.control.Text) source;
            target.setDivideModel(text.isDivideModel());
            target.setDivideCharNums(text.getDivideCharNums());
            target.setShowDivideLine(text.isShowDivideLine());
        } else if (source instanceof LayoutCell) {
            LayoutCell layoutCell = (LayoutCell) source;
            target.setDivideModel(layoutCell.isDivideModel());
            target.setDivideCharNums(layoutCell.getDivideCharNums());
            target.setShowDivideLine(layoutCell.isShowDivideLine());
        }
        // 自动换行
        // 缩小自适应
        // 截取文本
        setTextOverFlow(target, source);
    }

    /**
     * 文本格式
     *
     * @param target
     * @param source
     */
    private void setTextFormta(Text target, S source) {

        // A JSON format is chosen by its alias. The date and time aliases copy the value field as
        // the date or time pattern, and the numeric alias parses the value as a number format. Any
        // other alias falls back to the data-source type. Failures in number parsing are logged,
        // and convert then defaults the format to Text.
        if (ConversionUtils.isJSONValid(source.getFormat())) {
            // format 有值
            JSONObject jsonObject = JSON.parseObject(source.getFormat());
            String alias = jsonObject.getString("alias");
            // 日期
            if ("日期".equals(alias)) {
                target.setTextFormat("Date");
                target.setDateFormat(jsonObject.getString("value"));
            } else if ("数值".equals(alias)) {
                try {
                    setNumberFormat(target, jsonObject.getString("value"));
                } catch (Exception ex) {
                    log.error(ex);
                }
            } else if ("时间".equals(alias)) {
                target.setTextFormat("Time");
                target.setTimeFormat(jsonObject.getString("value"));
            } else {
                getTextFormat(source, target);
            }
        } else if (source.getFormat().contains("0.00")) {
            // 非 JSON 格式的金额、数字
            try {
                // A non-JSON string containing 0.00 is treated directly as a number pattern, for
                // example #,##0.00.
                setNumberFormat(target, source.getFormat());
            } catch (Exception ex) {
                log.error(ex);
            }
        } else {
            getTextFormat(source, target);
        }
    }

    /**
     * 数值相关格式设置
     *
     * @param target
     * @param numFormat
     */
    private void setNumberFormat(Text target, String numFormat) {
        // 千分位及精度
        // 金额控件 1、数值显示格式 0,0.00;-0,0.00; 数值精度 2（存numFormat）
        // 数值金额控件 千分位
        // 数值控件 &1.00&1.00&
        int zeroStart = numFormat.indexOf("0.");
        // If 0. is missing, indexOf with -1 searches from the start of the string. The slice then
        // becomes the literal 0., which gives a precision of 0.
        int zeroEnd = numFormat.indexOf(";", zeroStart);
        String zeroNum = zeroStart < 0 ? "0." : numFormat.substring(zeroStart, zeroEnd < 0 ? numFormat.length() : zeroEnd);
        // Precision counts the characters after the first 0. up to the next semicolon. For
        // 0,0.00;-0,0.00 the slice is 0.00, which gives 4 - 2 = 2.
        int precision = zeroNum.length() - 2;
        target.setPrecision(precision);
        // 负数显示格式
        // 金额控件 -0，0.00 (存numFormat)
        // 数值金额控件 (),设置格式
        // 数值控件 &1.00&1.00&
        if (numFormat.contains("(") && numFormat.contains(")")) {
            // Any pair of parentheses in the pattern, for example (0.00), selects the bracket
            // style for negatives. Otherwise a leading minus is used.
            target.setNegativeType("(,)");
        } else {
            target.setNegativeType("-");
        }
        // 千分位
        if (numFormat.contains("#.##")) {
            // Only the exact substring #.## turns thousand separators on. For example, #,##0.00
            // gives false.
            target.setThousandSplit(true);
        } else {
            target.setThousandSplit(false);
        }
        // 消除0位小数 bracketModel
        if (numFormat.contains("^")) {
            // A caret anywhere in the pattern turns on dropping trailing zeros. Both this flag and
            // the thousand flag are always written, so any earlier values on the target are
            // overwritten.
            target.setIgnoreTailZero(true);
        } else {
            target.setIgnoreTailZero(false);
        }
        // Number is set last. An exception above therefore leaves the text format unset.
        target.setTextFormat("Number");
    }

    /**
     * 文本超出控件设置
     *
     * @param target
     * @param source
     */
    private void setTextOverFlow(Text target, BaseControl source) {
        // wrapLine 自动换行 shrink 缩小自适应
        if ("WrapLine".equals(source.getScript())) {
            // The script value WrapLine takes precedence over the shrink flag. With neither, the
            // text is truncated.
            target.setTextOverFlow("WrapLine");
        } else if (source.isShrink()) {
            target.setTextOverFlow("ShrinkWrap");
        } else {
            target.setTextOverFlow("Truncate");
        }
    }

    /**
     * 样式设置
     *
     * @param target
     * @param source
     */
    private void setStyleSetting(Text target, BaseControl source) {
        // The border comes from parsing the source's style string. The padding is reset on all
        // four sides whatever the source holds.
        target.setBorder(ConversionUtils.parseStyle(source.getStyle()));
        // 默认 2
        target.setPadding(new LocaleValue<>(createDefaultPadding(2)));
    }

    /**
     * 默认边距
     *
     * @param number
     * @return
     */
    private Padding createDefaultPadding(Number number) {
        Padding padding = new Padding();
        padding.setTop(number);
        padding.setBottom(number);
        padding.setLeft(number);
        padding.setRight(number);
        return padding;
    }

    /**
     * 默认前景色
     *
     * @return
     */
    private String createDefaultColor() {
        // Used only when the source has no fore color.
        return "#212121";
    }

    /**
     * 默认控件背景为透明色
     */
    private String createBackColor() {
        return "";
    }

    /**
     * 字体、颜色设置
     *
     * @param target
     * @param source
     */
    private void setFontSetting(Text target, BaseControl source) {
        // 字体
        try {
            // Font name, size and fore color share one try. A failure, such as a font size
            // BigDecimal cannot parse, is logged and skips whichever of the three come after it.
            // The back color and style flags below are always set.
            target.setFontName(ConversionUtils.getNameByLocaleString(source.getFontName()));
            // 字号
            target.setFontSizeF(new LocaleValue<>(new BigDecimal(source.getFontSize()).floatValue()));
            // 前景色
            String foreColor = Optional.ofNullable(source.getForeColor()).orElseGet(() -> createDefaultColor());
            target.setForeColor(new LocaleValue<>(foreColor));
        } catch (Exception ex) {
            log.error(ex);
        }
        // 背景色
        String backColor = Optional.ofNullable(source.getBackColor())
                .orElseGet(() -> createBackColor());
        target.setBackColor(new LocaleValue<>(backColor));
        target.setBold(new LocaleValue<>(source.isBold()));
        target.setItalic(new LocaleValue<>(source.isItalic()));
        target.setUnderLine(new LocaleValue<>(source.isUnderLine()));
    }

    @Override
    public String getControlType() {
        return "Text";
    }
}
