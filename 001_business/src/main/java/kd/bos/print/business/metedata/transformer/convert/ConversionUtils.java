/*
 * Static helpers that turn old print-metadata values into the new model. Locale strings become
 * LocaleValue maps, "mm" size strings become Floats, and old per-side border strings become a
 * Border of color, width and style props. parseStyle drives the border path through
 * parseBorderString and convertWidth, and falls back to createBorder's defaults on a null style or
 * any parsing exception. Other helpers check JSON text, sort controls by index and render an
 * exception as text.
 */
package kd.bos.print.business.metedata.transformer.convert;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.prop.BorderProp;

public class ConversionUtils {


    private ConversionUtils() {
    }


    /**
     * 转换LocaleString 到 LocaleValue
     *
     * @param localeStringName
     * @return
     */
    public static LocaleValue<String> getNameByLocaleString(LocaleString localeStringName) {
        // Copies each locale-to-text entry; a null argument makes entrySet throw, which is caught,
        // so the caller gets an empty LocaleValue instead of an exception.
        LocaleValue<String> localeValueName = new LocaleValue<String>();
        try {
            for (Map.Entry<String, String> entry : localeStringName.entrySet()) {
                localeValueName.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception ex) {
            return localeValueName;
        }
        return localeValueName;
    }

    /**
     * 获取LocaleString 大小
     *
     * @return
     */
    public static Float getNumByLocaleString(LocaleString localeString) {
        // Reads just the value getLocaleValue returns, not each locale entry as
        // getLocaleNumByLocaleString does.
        String numStr = localeString.getLocaleValue();
        return getNumByString(numStr);
    }

    public static Float getNumByString(String numStr) {
        // Keeps the text before the first "mm": "12.5mm" splits to ["12.5"] and gives 12.5, and
        // "12" with no unit also gives 12. Empty text or a non-number left over throws
        // NumberFormatException, which nothing here catches.
        String[] nums = numStr.split("mm");
        String num = nums[0];
        return new Float(num);
    }


    /**
     * 转换LocaleString 到 LocaleValue
     *
     * @param localeString
     * @return
     */
    public static LocaleValue<Number> getLocaleNumByLocaleString(LocaleString localeString) {
        LocaleValue<Number> localeValueNum = new LocaleValue<Number>();
        // 新版样式属性数据类型为Float
        for (Map.Entry<String, String> entry : localeString.entrySet()) {
            // Unlike getNameByLocaleString there is no catch, so one malformed value such as "abc"
            // makes the whole call throw.
            localeValueNum.put(entry.getKey(), getNumByString(entry.getValue()));
        }
        return localeValueNum;
    }


    /**
     * 是否是json
     *
     * @param jsonInString
     * @return true/false
     */
    public static final boolean isJSONValid(String jsonInString) {
        try {
            // A new ObjectMapper is built on each call, and a parse error of any kind becomes
            // false. Jackson also accepts bare scalars, so "12" counts as valid.
            final ObjectMapper mapper = new ObjectMapper();
            mapper.readTree(jsonInString);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static LocaleValue<Border> parseBorder(LocaleString localeString) {
        LocaleValue<Number> localeValueNum = new LocaleValue<Number>();
        // 新版样式属性数据类型为Float
        for (Map.Entry<String, String> entry : localeString.entrySet()) {
            localeValueNum.put(entry.getKey(), getNumByString(entry.getValue()));
        }
        return new LocaleValue<Border>();
    }


    /**
     * 解析样式
     *
     * @return
     */
    public static LocaleValue<Border> parseStyle(Style style) {
        // A missing style gives the all-default border rather than null.
        if (style == null) {
            return createBorder();
        }
        kd.bos.metadata.form.Border oldBorder = style.getBorder();

        // The three props start empty and are filled side by side by parseBorderString.
        Border border = new Border();
        BorderProp<String> color = new BorderProp<String>();
        BorderProp<Number> width = new BorderProp<Number>();
        BorderProp<String> styles = new BorderProp<String>();
        border.setColor(color);
        border.setWidth(width);
        border.setStyle(styles);
        // Any exception in the side parses below (null border, null side text, text with too few
        // parts, a non-numeric width) is caught and replaced by the default border, so a partly
        // filled Border is not returned.
        try {
            //_solid_#212121
            parseBorderString(border, oldBorder.getTop(), ConvertConstants.BORDER_TYPE_TOP);
            parseBorderString(border, oldBorder.getBottom(), ConvertConstants.BORDER_TYPE_BOTTOM);
            parseBorderString(border, oldBorder.getLeft(), ConvertConstants.BORDER_TYPE_LEFT);
            parseBorderString(border, oldBorder.getRight(), ConvertConstants.BORDER_TYPE_RIGHT);
        } catch (Exception ex) {
            return createBorder();
        }
        return new LocaleValue(border);
    }


    /**
     * An empty string gives that side style solid, width 0 and the default color, and leaves inner
     * alone. Other text is split on "_" as width_style_color, e.g. "2px_dashed_#212121" gives
     * width 1.0 via convertWidth, style "dashed" and color "#212121". A type outside the four side
     * keys matches no case, so for non-empty text only inner changes.
     */
    private static void parseBorderString(Border border, String value, String type) {
        if ("".equals(value)) {
            switch (type) {
                case ConvertConstants.BORDER_TYPE_TOP:
                    border.getStyle().setTop(ConvertConstants.BORDER_STYLE_SOLID);
                    border.getWidth().setTop(0);
                    border.getColor().setTop(ConvertConstants.DEFAULT_COLOR);
                    break;
                case ConvertConstants.BORDER_TYPE_BOTTOM:
                    border.getStyle().setBottom(ConvertConstants.BORDER_STYLE_SOLID);
                    border.getWidth().setBottom(0);
                    border.getColor().setBottom(ConvertConstants.DEFAULT_COLOR);
                    break;
                case ConvertConstants.BORDER_TYPE_LEFT:
                    border.getStyle().setLeft(ConvertConstants.BORDER_STYLE_SOLID);
                    border.getWidth().setLeft(0);
                    border.getColor().setLeft(ConvertConstants.DEFAULT_COLOR);
                    break;
                case ConvertConstants.BORDER_TYPE_RIGHT:
                    border.getStyle().setRight(ConvertConstants.BORDER_STYLE_SOLID);
                    border.getWidth().setRight(0);
                    border.getColor().setRight(ConvertConstants.DEFAULT_COLOR);
                    break;
            }
        } else {
            // Text with fewer than three parts makes configs[2] throw
            // ArrayIndexOutOfBoundsException; parts after the third are ignored.
            String[] configs = value.split(ConvertConstants.STRING_UNDER_LINE);

            // Inner is set to solid whatever style the side text names, but takes this side's
            // width and color.
            border.getStyle().setInner(ConvertConstants.BORDER_STYLE_SOLID);
            border.getWidth().setInner(convertWidth(configs[0]));
            border.getColor().setInner(configs[2]);

            switch (type) {
                case ConvertConstants.BORDER_TYPE_TOP:
                    border.getStyle().setTop(configs[1]);
                    border.getWidth().setTop(convertWidth(configs[0]));
                    border.getColor().setTop(configs[2]);
                    break;
                case ConvertConstants.BORDER_TYPE_BOTTOM:
                    border.getStyle().setBottom(configs[1]);
                    border.getWidth().setBottom(convertWidth(configs[0]));
                    border.getColor().setBottom(configs[2]);
                    break;
                case ConvertConstants.BORDER_TYPE_LEFT:
                    border.getStyle().setLeft(configs[1]);
                    border.getWidth().setLeft(convertWidth(configs[0]));
                    border.getColor().setLeft(configs[2]);
                    break;
                case ConvertConstants.BORDER_TYPE_RIGHT:
                    border.getStyle().setRight(configs[1]);
                    border.getWidth().setRight(convertWidth(configs[0]));
                    border.getColor().setRight(configs[2]);
                    break;
            }
        }
    }


    /**
     * 打印规范只支持0、0.5、1、2四种边框宽度
     *
     * @param width
     * @return
     */
    public static Number convertWidth(String width) {
        // Strips every "px" and snaps to the four widths: "0px" gives 0.0, "0.8px" gives 0.5,
        // "1.5px" gives 1.0, "3px" gives 2.0. Text that is not a number after stripping throws
        // NumberFormatException.
        Double num = Double.valueOf(width.replace("px", ""));

        if (num == 0) {
            num = 0.0;
        } else if (0 < num && num <= 1) {
            num = 0.5;
        } else if (num <= 2) {
            num = 1.0;
        } else {
            num = 2.0;
        }


        return num;
    }

    /**
     * 创建默认 border
     *
     * @return
     */
    public static LocaleValue<Border> createBorder() {
        // Every side and inner get the default color, width 0 and solid style; each call builds
        // new objects, so one caller's changes do not reach another's result.
        Border border = new Border();
        BorderProp<String> color = new BorderProp<String>();
        BorderProp<Number> width = new BorderProp<Number>();
        BorderProp<String> style = new BorderProp<String>();
        color.setBottom(ConvertConstants.DEFAULT_COLOR);
        color.setInner(ConvertConstants.DEFAULT_COLOR);
        color.setLeft(ConvertConstants.DEFAULT_COLOR);
        color.setRight(ConvertConstants.DEFAULT_COLOR);
        color.setTop(ConvertConstants.DEFAULT_COLOR);
        border.setColor(color);


        width.setBottom(0);
        width.setInner(0);
        width.setLeft(0);
        width.setRight(0);
        width.setTop(0);
        border.setWidth(width);

        style.setBottom(ConvertConstants.BORDER_STYLE_SOLID);
        style.setInner(ConvertConstants.BORDER_STYLE_SOLID);
        style.setLeft(ConvertConstants.BORDER_STYLE_SOLID);
        style.setRight(ConvertConstants.BORDER_STYLE_SOLID);
        style.setTop(ConvertConstants.BORDER_STYLE_SOLID);
        border.setStyle(style);

        return new LocaleValue(border);
    }


    /**
     * 根据index 进行排序，确保转换后对象与 旧metadata 的一致性
     *
     * @param controls
     */
    public static void sortControls(List<BaseControl<?>> controls
    ) {
        // Collections.sort is stable, so controls with equal index keep their list order; the list
        // is sorted in place and must be modifiable.
        Collections.sort(controls, new Comparator<BaseControl>() {
            @Override
            public int compare(BaseControl o1, BaseControl o2) {
                // Only the sign of the difference is kept, e.g. indexes 5 and 2 give 1.
                int diff = o1.getIndex() - o2.getIndex();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
                return 0; //相等为0
            }
        });
    }


    /**
     * 获取错误栈
     *
     * @param ex
     * @return
     */
    public static String getExStack(Exception ex) {
        StackTraceElement[] ss = ex.getStackTrace();
        StackTraceElement stackTraceElement = ss[0];
        // The result is the message, "::", then all stack frames as fastjson JSON; a null message
        // shows as "null". The ss[0] read above needs at least one frame.
        String json = JSONObject.toJSONString(ss);
        json = ex.getMessage() + "::" + json;

        return json;
    }


    /**
     * 空实现，不做任何处理
     *
     * @param target
     */
    public static void setBindText(BaseControl target) {

    }
}
