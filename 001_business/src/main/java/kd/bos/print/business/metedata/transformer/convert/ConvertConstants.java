/*
 * Gathers the string constants shared by the print-metadata conversion code: text, data-source,
 * row, cell and grid type names for old and new metadata, context keys, conversion exception types
 * and categories, and border defaults. ConversionUtils takes its border side keys, underscore
 * separator, default color and solid style from here, and DataSourceUtils its data-source type
 * codes.
 */
package kd.bos.print.business.metedata.transformer.convert;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 常量
 */
public final class ConvertConstants {

    /**
     * Values here are matched as exact, case-sensitive text, so editing one changes what any code
     * comparing against it will match.
     */
    public static final String HAS_STAT_ROW = "hasStatRow";
    public static final String SOURCE_TYPE = "sourceType";
    public static final String TARGET_TYPE = "targetType";
    public static final String PRINT_AT_PAGE_DEFAULT = "nature";
    public static final String TRUNCATE = "Truncate";
    /**
     * 金额类型
     */
    public static final String TEXT_TYPE_AMOUNT = "Amount";

    /**
     * 文本类型
     */
    public static final String TEXT_TYPE_TEXT = "Text";

    /**
     * 日期类型
     */
    public static final String TEXT_TYPE_DATE = "Date";
    /**
     * 时间类型
     */
    public static final String TEXT_TYPE_TIME = "Time";
    /**
     * 数字类型
     */
    public static final String TEXT_TYPE_NUMBER = "Number";



    /*
     * ds type 对应
     * */
    public static final String DS_TYPE_MAIN = "Main";
    /**
     * DataSourceUtils.dsMapper maps the old numeric codes "1", "2", "3" and "9" to Main, Entry,
     * Subentry and Ref; Custom and Sys have no numeric code there.
     */
    public static final String DS_TYPE_REF = "Ref";
    public static final String DS_TYPE_CUSTOM = "Custom";
    public static final String DS_TYPE_SYS = "Sys";
    /**
     * Main and Entry are also compared with DsType.getCode() when DataSourceUtils looks up data
     * sources, so they must keep matching those codes.
     */
    public static final String DS_TYPE_ENTRY = "Entry";
    public static final String DS_TYPE_SUBENTRY = "Subentry";
    public static final String DS_PREFIX = "=$";


    /**
     * Throwing here stops instantiation even through reflection; the class only holds constants.
     */
    private ConvertConstants() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * 多语言 空字符串
     */
    public static final LocaleString LOCALE_STRING_BLANK = new LocaleString("");
    /**
     * 字符串空
     */
    public static final String STRING_BLANK = "";

    /**
     * 下划线
     */
    public static final String STRING_UNDER_LINE = "_";
    /**
     * V2 模板默认版本
     */
    public static final String VERSION = "2";
    /**
     * templateType 枚举 metadata 定义
     */
    public static final String PRINT_METADATA_TYPE = "PrintMetadata";
    /**
     * 无边框类型
     */
    public static final String BORDER_TYPE_NONE = "noneBorder";


    /**
     * 默认颜色
     */
    public static final String DEFAULT_COLOR = "#212121";
    /**
     * 实线样式
     */
    public static final String BORDER_STYLE_SOLID = "solid";
    /**
     * 布局行 类型
     */
    public static final String ROW_TYPE_LAYOUT = "Layout";

    /**
     * 绑定数据type
     */
    public static final String TYPE_DATA_TEXT = "Text";
    /**
     * TYPE_DATA_TEXT holds "Text", the same text as TEXT_TYPE_TEXT and ControlTypeEnum.TEXT's type
     * name, so a comparison by value cannot tell them apart.
     */
    public static final String TYPE_DATA_BARCODE = "Barcode";
    public static final String TYPE_DATA_QRCODE = "QRCode";
    public static final String TYPE_DATA_IMAGE = "Image";

    /**
     * 分组行
     */
    public static final String TYPE_DATA_HEADER = "Header";
    public static final String TYPE_DATA_FOOTER = "Footer";
    public static final String TYPE_DATA_ROW = "DataRow";
    public static final String TYPE_DATA_GRID_ROW = "DataGridRow";
    public static final String TYPE_DATA_COLUMN = "DataColumn";
    public static final String TYPE_LAYOUT_CELL = "LayoutCell";
    public static final String TYPE_LAYOUT_GRID = "LayoutGrid";
    public static final String TYPE_DATA_GRID = "DataGrid";
    public static final String TYPE_SUB_DATA_GRID = "SubDataGrid";
    public static final String TYPE_DATA_CELL = "DataCell";

    /**
     * Same value as ROW_TYPE_LAYOUT, "Layout".
     */
    public static final String CELL_TYPE_LAYOUT = "Layout";

    /**
     * 四边框
     */
    public static final String BORDER_TYPE_TOP = "top";
    /**
     * These four side keys are case labels in ConversionUtils.parseBorderString, so they must stay
     * compile-time constants with distinct values; BORDER_TYPE_NONE is not among those labels.
     */
    public static final String BORDER_TYPE_BOTTOM = "bottom";
    public static final String BORDER_TYPE_LEFT = "left";
    public static final String BORDER_TYPE_RIGHT = "right";


    /*
     * 老版本数据
     * */
    public static final String OLD_DATA_ROW_TYPE_DETAIL = "detail";
    /**
     * Old-metadata values are lowercase while the new row types below are capitalized, e.g.
     * "detail" versus "Detail"; equals treats them as different.
     */
    public static final String OLD_BIND_TYPE_FIELD = "field";
    public static final String OLD_BIND_TYPE_TEXT = "text";

    public static final String OLD_DATA_ROW_TYPE_NORMAL = "normal";
    public static final String OLD_DATA_ROW_TYPE_EXTEND = "extend";
    public static final String OLD_DATA_ROW_TYPE_START_GROUP = "startgroup";
    public static final String OLD_DATA_ROW_TYPE_END_GROUP = "endgroup";


    public static final String NEW_DATA_ROW_TYPE_NORMAL = "Normal";
    public static final String NEW_DATA_ROW_TYPE_STAT = "Statistic";
    public static final String NEW_DATA_ROW_TYPE_DETAIL = "Detail";


    //报表类型参数

    /**
     * 套打
     */
    public static final String PRINT_TYPE_TEMPLATE = "template";

    /**
     * 报表/式样 report
     */
    public static final String PRINT_TYPE_REPORT = "report";

    /**
     * 绑定字段context处理
     */
    public static final String CTX_MAPITEMS = "mapItems";
    /**
     * CTX_ERROR has the same value, "error", as CONVERSION_EXCEPTION_TYPE_ERROR, though one is a
     * context key and the other an exception type.
     */
    public static final String CTX_DATA_BASE_INFO = "dataBaseInfo";


    /**
     * 是否包含分录
     */
    public static final String CTX_HAS_SUB = "hasSub";

    /**
     * 数据展开行组件绑定Key前缀
     */
    public static final String CTX_DATA_GRID_PREFIX = "dataGrid_";


    /**
     * paperID
     */
    public static final String CTX_PAPER_ID = "paperId";

    /**
     * 转换错误
     */
    public static final String CTX_ERROR = "error";


    /**
     * tips：自动转换（提示内容 成功）
     */
    public static final String CONVERSION_EXCEPTION_TYPE_TIPS = "tips";

    /**
     * manual：手动转换
     */
    public static final String CONVERSION_EXCEPTION_TYPE_MANUAL = "manual";


    /**
     * error：异常（转换错误）
     */
    public static final String CONVERSION_EXCEPTION_TYPE_ERROR = "error";




    /**
     * container：容器
     */
    public static final String CONVERSION_TYPE_CONTAINER = "container";

    /**
     * text：文本类
     */
    public static final String CONVERSION_TYPE_TEXT = "text";


    /**
     * other：其他控件
     */
    public static final String CONVERSION_TYPE_OTHER = "other";


    /**
     * A fourth conversion category beside container, text and other.
     */
    public static final String CONVERSION_TYPE_DS = "ds";


}
