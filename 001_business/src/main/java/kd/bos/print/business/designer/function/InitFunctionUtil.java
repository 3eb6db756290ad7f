/*
 * Builds a catalogue of expression functions, grouped into four categories, where each function
 * carries a code, a localized display name, a signature line with its return type and a numbered
 * help text. getFun is the only entry point. It fills one list of FunctionItem per category
 * (string, time, set, math), wraps each list in a FunctionBuilder with a category key and a
 * localized title, and returns the four builders in a fixed order. Every displayed text comes from
 * ResManager.loadKDString, which is given a default Chinese literal, a resource key and
 * PROJECT_NAME. Nothing is stored in fields, so each call builds new lists and resolves all texts
 * again, and no call depends on an earlier one.
 */
package kd.bos.print.business.designer.function;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * Stateless holder: its only field is a compile-time constant and its one public method is static,
 * so there is no shared mutable state and getFun can be called any number of times, in any order,
 * from any caller.
 */
public class InitFunctionUtil {

    /**
     * Passed as the third argument of every loadKDString call in this class, so all the
     * InitFunctionUtil_N keys are resolved against this one project name; changing it changes the
     * lookup of every category title, display name, signature and help text at once.
     */
    private static final String PROJECT_NAME = "bos-print-business";

    /**
     * Private, so code outside the class cannot create an instance; callers are expected to use
     * the static getFun only.
     */
    private InitFunctionUtil() {
        // Throwing here also blocks creation from inside the class or through reflection, which a
        // private constructor alone would still allow; any such attempt fails at once with
        // IllegalStateException.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 初始化，返回函数列表
     * @return 函数列表
     */
    public static List<FunctionBuilder> getFun() {
        // Outer result list, one FunctionBuilder per category; the capacity of 10 is only a sizing
        // hint, and exactly four entries are added below. Each category that follows uses the same
        // pattern: a fresh FunctionItem list, one add per function passing a code, a display name,
        // a signature and a help text (the last three each with their own resource key), then a
        // FunctionBuilder that wraps the list. When adding a function, give each new text a key
        // not already used in this class, because the keys are not sequential by category or
        // position; reusing a number would make two different texts resolve through one key.
        List<FunctionBuilder> functionBuilders = new ArrayList<>(10);

        // 字符串
        List<FunctionItem> stringItems = new ArrayList<>(10);
        // left
        stringItems.add(new FunctionItem("LEFT",
                ResManager.loadKDString("左截取", "InitFunctionUtil_29", PROJECT_NAME),
                ResManager.loadKDString("LEFT(str, len)\r\n返回值：String",
                        "InitFunctionUtil_30", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：截取字符串的左边\r\n"
                        + "2.函数格式：LEFT(str, len)\r\n"
                        + "3.函数参数：str，原始字符串；len，从左边开始截取的字符串长度\r\n"
                        + "4.举例：LEFT('abc', 1) 返回'a'",
                        "InitFunctionUtil_31", PROJECT_NAME)));

        // right
        stringItems.add(new FunctionItem("RIGHT",
                ResManager.loadKDString("右截取", "InitFunctionUtil_32", PROJECT_NAME),
                ResManager.loadKDString("RIGHT(str, len)\r\n返回值：String",
                        "InitFunctionUtil_33", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：截取字符串的右边\r\n"
                        + "2.函数格式：RIGHT(str, len)\r\n"
                        + "3.函数参数：str，原始字符串；len，从右边开始截取的字符串长度\r\n"
                        + "4.举例：RIGHT('abc', 1) 返回'c'",
                        "InitFunctionUtil_34", PROJECT_NAME)));

        // substring
        stringItems.add(new FunctionItem("SUBSTRING",
                ResManager.loadKDString("截取字符串", "InitFunctionUtil_35", PROJECT_NAME),
                ResManager.loadKDString("SUBSTRING(str, start_num, len)\r\n返回值：String",
                        "InitFunctionUtil_36", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：从指定位置截取字符串\r\n"
                                + "2.函数格式：SUBSTRING(str, start_num, len)\r\n"
                                + "3.函数参数：str，原始字符串；start_num，开始位置，从0开始；len，截取长度\r\n"
                                + "4.举例：SUBSTRING('abc', 1, 1) 返回'b'",
                        "InitFunctionUtil_37", PROJECT_NAME)));

        //REPT 重复拼接
        stringItems.add(new FunctionItem("REPT",
                ResManager.loadKDString("重复拼接", "InitFunctionUtil_51", PROJECT_NAME),
                ResManager.loadKDString("REPT(str, num)\r\n返回值：String",
                        "InitFunctionUtil_52", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：拼接字符串多次\r\n"
                        + "2.函数格式：REPT(str, num)\r\n"
                        + "3.函数参数：str, 原始字符串；num，拼接次数\r\n"
                        + "4. 举例：REPT('abc', 2)，把'abc'拼接两次，返回 'abcabc'",
                        "InitFunctionUtil_53", PROJECT_NAME)));

        //trim 去掉前后空格
        stringItems.add(new FunctionItem("TRIM",
                ResManager.loadKDString("去掉前后空格", "InitFunctionUtil_54", PROJECT_NAME),
                ResManager.loadKDString("TRIM(str)\r\n返回值：String",
                        "InitFunctionUtil_55", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：去掉字符串前后两边的空格\r\n"
                        + "2.函数格式：TRIM(str)\r\n"
                        + "3.函数参数：str, 原始字符串，需去掉前后两边的空格\r\n"
                        + "4. 举例：TRIM(' a b c ')，去掉前后两边空格，返回'a b c'",
                        "InitFunctionUtil_56", PROJECT_NAME)));

        // LOWER 转成小写
        stringItems.add(new FunctionItem("LOWER",
                ResManager.loadKDString("转成小写", "InitFunctionUtil_57", PROJECT_NAME),
                ResManager.loadKDString("LOWER(str)\r\n返回值：String",
                        "InitFunctionUtil_58", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：把字符全部转成小写\r\n"
                        + "2.函数格式：LOWER(str)\r\n"
                        + "3.函数参数：str, 原始字符串，需转成小写返回\r\n"
                        + "4. 举例：LOWER('aBc')，全部转成小写，返回'abc'",
                        "InitFunctionUtil_59", PROJECT_NAME)));

        // UPPER 转成大写
        stringItems.add(new FunctionItem("UPPER",
                ResManager.loadKDString("转成大写", "InitFunctionUtil_60", PROJECT_NAME),
                ResManager.loadKDString("UPPER(str)\r\n返回值：String",
                        "InitFunctionUtil_61", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：把字符全部转成大写\r\n"
                                + "2.函数格式：UPPER(str)\r\n"
                                + "3.函数参数：str, 原始字符串，需转成大写返回\r\n"
                                + "4. 举例：UPPER('aBc')，全部转成大写，返回'ABC'",
                        "InitFunctionUtil_62", PROJECT_NAME)));

        //find 搜索子字符串
        stringItems.add(new FunctionItem("FIND",
                ResManager.loadKDString("搜索字符串", "InitFunctionUtil_63", PROJECT_NAME),
                ResManager.loadKDString("FIND(substr, str, start_num)\r\n返回值：int",
                        "InitFunctionUtil_64", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：搜索字符串，返回子字符串的开始位置\r\n"
                        + "2.函数格式：FIND(substr, str, start_num)\r\n"
                        + "3.函数参数：substr, 包含的子字符串; str, 原始字符串; start_num, 开始搜索位置\r\n"
                        + "4. 举例：FIND('b', 'abc', 0) 返回1\r\n"
                        + "FIND('d', 'abc', 0) 返回-1",
                        "InitFunctionUtil_65", PROJECT_NAME)));

        //concat 拼接字符串
        stringItems.add(new FunctionItem("CONCAT",
                ResManager.loadKDString("拼接字符串", "InitFunctionUtil_66", PROJECT_NAME),
                ResManager.loadKDString("CONCAT(str[])\r\n返回值：String",
                        "InitFunctionUtil_67", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：把传入的字符串数组，拼接成一个完整的字符串返回\r\n"
                        + "2.函数格式：CONCAT(str[])\r\n"
                        + "3.函数参数：str[], 字符串数组\r\n"
                        + "4. 举例：CONCAT('a', 'b', 'c') 返回'abc'",
                        "InitFunctionUtil_68", PROJECT_NAME)));

        // substitute 替换第一个字符串
        stringItems.add(new FunctionItem("SUBSTITUTE",
                ResManager.loadKDString("替换第一个字符", "InitFunctionUtil_69", PROJECT_NAME),
                ResManager.loadKDString("SUBSTITUTE(str, old_str, new_str, start_num)\r\n返回值：String",
                        "InitFunctionUtil_70", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：从开始位置，把搜索到的第一个字符串替换掉\r\n"
                        + "2.函数格式：SUBSTITUTE(str, old_str, new_str, start_num)\r\n"
                        + "3.函数参数：str, 原始字符串; old_str, 被替换的字符串; new_str, 新字符串; start_num, 开始搜索位置\r\n"
                        + "4. 举例：SUBSTITUTE('aaa' , 'a', 'b', 2) 返回'aba'",
                        "InitFunctionUtil_71", PROJECT_NAME)));

        // replace 替换全部字符
        stringItems.add(new FunctionItem("REPLACE",
                ResManager.loadKDString("替换全部字符", "InitFunctionUtil_72", PROJECT_NAME),
                ResManager.loadKDString("REPLACE(str, old_str, new_str)\r\n返回值：String",
                        "InitFunctionUtil_73", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：替换掉所有能搜索到的字符串\r\n"
                        + "2.函数格式：REPLACE(str, old_str, new_str)\r\n"
                        + "3.函数参数：str, 原始字符串; old_str, 被替换的字符串; new_str, 新字符串\r\n"
                        + "4. 举例：REPLACE('aaa', 'a', 'b') 返回'bbb'",
                        "InitFunctionUtil_74", PROJECT_NAME)));

        // len
        stringItems.add(new FunctionItem("LEN",
                ResManager.loadKDString("字符串长度", "InitFunctionUtil_75", PROJECT_NAME),
                ResManager.loadKDString("LEN(str)\r\n返回值：String",
                        "InitFunctionUtil_76", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：返回字符串的长度\r\n"
                        + "2.函数格式：LEN(str)\r\n"
                        + "3.函数参数：str, 原始字符串\r\n"
                        + "4. 举例：LEN('abc'), 返回3",
                        "InitFunctionUtil_77", PROJECT_NAME)));

        // String category under key "string", holding 12 items in the order they were added: LEFT,
        // RIGHT, SUBSTRING, REPT, TRIM, LOWER, UPPER, FIND, CONCAT, SUBSTITUTE, REPLACE, LEN. The
        // list began with capacity 10, so it grows on the eleventh add; capacity affects only
        // allocation, never content or order. Its title takes key _38, which sits between the item
        // keys _29 to _37 and _51 to _77, so the numbering cannot be used to tell which category a
        // key belongs to.
        FunctionBuilder textBuilder = new FunctionBuilder("string",
                ResManager.loadKDString("字符串函数", "InitFunctionUtil_38", PROJECT_NAME),
                stringItems);

        // 时间
        List<FunctionItem> timeItems = new ArrayList<>(10);
        // 年
        timeItems.add(new FunctionItem("YEAR",
                ResManager.loadKDString("获取年份", "InitFunctionUtil_0", PROJECT_NAME),
                ResManager.loadKDString("YEAR(dateTime)\r\n返回值：int", "InitFunctionUtil_11", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：获取日期的年份\r\n"
                        + "2.函数格式：YEAR(dateTime)\r\n"
                        + "3.函数参数：dateTime 日期\r\n"
                        + "4.举例：YEAR('2018-08-08') 返回2018; YEAR(NOW()) 返回2019",
                        "InitFunctionUtil_20", PROJECT_NAME)));

        // 月
        timeItems.add(new FunctionItem("MONTH",
                ResManager.loadKDString("获取月份", "InitFunctionUtil_1", PROJECT_NAME),
                ResManager.loadKDString("MONTH(dateTime)\r\n返回值：int", "InitFunctionUtil_12", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：获取日期的月份\r\n"
                        + "2.函数格式：MONTH(dateTime)\r\n"
                        + "3.函数参数：dateTime 日期\r\n"
                        + "4.举例：MONTH('2018-08-09') 返回8; MONTH(NOW()) 返回10",
                        "InitFunctionUtil_21", PROJECT_NAME)));
        // 日
        timeItems.add(new FunctionItem("DAY",
                ResManager.loadKDString("获取日", "InitFunctionUtil_2", PROJECT_NAME),
                ResManager.loadKDString("DAY(dateTime)\r\n返回值：int", "InitFunctionUtil_13", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：获取日期的日\r\n"
                        + "2.函数格式：DAY(dateTime)\r\n"
                        + "3.函数参数：dateTime 日期\r\n"
                        + "4.举例：DAY('2018-08-09') 返回9; DAY(NOW()) 返回18",
                        "InitFunctionUtil_22", PROJECT_NAME)));

        //当前时间
        timeItems.add(new FunctionItem("NOW",
                ResManager.loadKDString("当前时间", "InitFunctionUtil_39", PROJECT_NAME),
                ResManager.loadKDString("NOW()\r\n返回值：Date",
                        "InitFunctionUtil_40", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：获取当前时间\r\n"
                        + "2.函数格式：NOW()\r\n"
                        + "3.函数参数：无\r\n"
                        + "4.举例：略",
                        "InitFunctionUtil_41", PROJECT_NAME)));

        // 第几周
        timeItems.add(new FunctionItem("WEEK",
                ResManager.loadKDString("获取周", "InitFunctionUtil_42", PROJECT_NAME),
                ResManager.loadKDString("WEEK(dateTime,int)\r\n返回值：int", "InitFunctionUtil_43", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：获取日期处于当年或当月内的第几周\r\n"
                        + "2.获取范围：获取时间范围年或月\r\n"
                        + "3.函数格式：WEEK(dateTime,int)\r\n"
                        + "4.函数参数：dateTime 日期; int 获取范围 1 代表当年 2 代表当月\r\n"
                        + "5.举例：WEEK('2018-08-08',1)返回 32;WEEK('2018-08-08',2)返回 2",
                        "InitFunctionUtil_44", PROJECT_NAME)));

        // 第几季度
        timeItems.add(new FunctionItem("QUARTER",
                ResManager.loadKDString("获取季度", "InitFunctionUtil_45", PROJECT_NAME),
                ResManager.loadKDString("QUARTER(dateText)\r\n返回值：int", "InitFunctionUtil_46", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：获取日期的季度\r\n"
                        + "2.函数格式：QUARTER(dateTime)\r\n"
                        + "3.函数参数：dateTime 日期\r\n"
                        + "4.举例：QUARTER('2018-08-09') 返回3",
                        "InitFunctionUtil_47", PROJECT_NAME)));

        // 时间转字符串
        timeItems.add(new FunctionItem("TO_CHAR",
                ResManager.loadKDString("日期转字符串", "InitFunctionUtil_48", PROJECT_NAME),
                ResManager.loadKDString("TO_CHAR(dateTime, 'yyyy-MM-dd')\r\n返回值：String",
                        "InitFunctionUtil_49", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：把日期转字符串\r\n"
                        + "2.函数格式：TO_CHAR(dateTime, format)\r\n"
                        + "3.函数参数：dateTime, 需转换为字符串的日期; format日期格式\r\n"
                        + "4.举例：TO_CHAR(DATE('2018','8','8'), 'yyyy-MM-dd') 返回'2018-08-08'",
                        "InitFunctionUtil_50", PROJECT_NAME)));

        // 按单位比较时间
        timeItems.add(new FunctionItem("DATEDIF",
                ResManager.loadKDString("比较日期大小", "InitFunctionUtil_117", PROJECT_NAME),
                ResManager.loadKDString("DATEDIF(date1, date2, unit)>0\r\n返回值：boolean",
                        "InitFunctionUtil_118", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：按单位获取两个日期的差值，自动舍弃小数取整\r\n"
                        + "2.函数格式：DATEDIF(date1, date2, unit)\r\n"
                        + "3.函数参数：unit 时间单位, 'Y'年、'M'月、'D'日\r\n"
                        + "4.举例：\r\nDATEDIF('2019-10-10', '2019-10-11', 'D') 刚好差1天，返回-1;\r\n"
                        + "DATEDIF('2019-10-10 16:00:00', '2019-10-11 15:59:59', 'D') 差额不足1天，返回0;\r\n"
                        + "DATEDIF('2019-10-10', '2019-11-09', 'M') 差额不足1月，返回0;\r\n"
                        + "DATEDIF('2019-10-10', '2020-10-09', 'Y') 差额不足1年，返回0",
                        "InitFunctionUtil_119", PROJECT_NAME)));

        // Time category under key "time", holding 8 items: YEAR, MONTH, DAY, NOW, WEEK, QUARTER,
        // TO_CHAR and DATEDIF. Keys are grouped by kind of text for the first three items (display
        // names _0 to _2, signatures _11 to _13, help texts _20 to _22) and then run in
        // consecutive triples per item (_39 to _41 for NOW up to _117 to _119 for DATEDIF), while
        // the category title uses _3. A new time function therefore needs three fresh keys of its
        // own, not the next numbers after DAY, since _23 onward already belong to the set
        // category.
        FunctionBuilder timeBuilder = new FunctionBuilder("time",
                ResManager.loadKDString("时间函数", "InitFunctionUtil_3", PROJECT_NAME),
                timeItems);

        // 集合
        List<FunctionItem> setItems = new ArrayList<>(10);
        // 合计
        setItems.add(new FunctionItem("sum",
                ResManager.loadKDString("合计", "InitFunctionUtil_4", PROJECT_NAME),
                ResManager.loadKDString("sum(number[])\r\n返回值：number", "InitFunctionUtil_14", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：合计传入的数值数组\r\n"
                        +"2.函数格式：sum(number[])\r\n"
                        +"3.函数参数：number[], 需合计的数值数组\r\n"
                        +"4.举例：sum(1,2) 返回 3",
                        "InitFunctionUtil_23", PROJECT_NAME)));

        // 最小值
        setItems.add(new FunctionItem("min",
                ResManager.loadKDString("最小", "InitFunctionUtil_5", PROJECT_NAME),
                ResManager.loadKDString("min(number[])\r\n返回值：number", "InitFunctionUtil_15", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：从传入的数值数组中，取最小值返回\r\n"
                        + "2.函数格式：min(number[])\r\n"
                        + "3.函数参数：number[], 数值数组\r\n"
                        + "4.举例：min(1,2) 返回 1",
                        "InitFunctionUtil_24", PROJECT_NAME)));

        // 最大值
        setItems.add(new FunctionItem("max",
                ResManager.loadKDString("最大", "InitFunctionUtil_6", PROJECT_NAME),
                ResManager.loadKDString("max(number[])\r\n返回值：number", "InitFunctionUtil_16", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：从传入的数值数组中，取最大值返回\r\n"
                        + "2.函数格式：max(number[])\r\n"
                        + "3.函数参数：number[], 数值数组\r\n"
                        + "4.举例：max(1,2) 返回2",
                        "InitFunctionUtil_25", PROJECT_NAME)));

        // 计数
        setItems.add(new FunctionItem("count",
                ResManager.loadKDString("计数", "InitFunctionUtil_7", PROJECT_NAME),
                ResManager.loadKDString("count(obj[])\r\n返回值：int", "InitFunctionUtil_17", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：对传入的数组计数\r\n"
                        + "2.函数格式：count(obj[])\r\n"
                        + "3.函数参数：obj[], 传入数组\r\n"
                        + "4.举例：count(1,2) 返回2; count() 返回0",
                        "InitFunctionUtil_26", PROJECT_NAME)));

        // 平均
        setItems.add(new FunctionItem("avg",
                ResManager.loadKDString("平均", "InitFunctionUtil_8", PROJECT_NAME),
                ResManager.loadKDString("avg(number[])\r\n返回值：number", "InitFunctionUtil_18", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：对传入的数值数组求和后取平均值\r\n"
                        + "2.函数格式：avg(number[])\r\n"
                        + "3.函数参数：number[], 数值数组\r\n"
                        + "4.举例：avg(1.0, 2.0) 返回1.5\r\n"
                        + "注意，返回值和传入的参数值类型有关，如avg(1, 2) 传入整数，返回结果也是整数1",
                        "InitFunctionUtil_27", PROJECT_NAME)));

        // if
        setItems.add(new FunctionItem("if",
                ResManager.loadKDString("按条件取数", "InitFunctionUtil_9", PROJECT_NAME),
                ResManager.loadKDString("if(condition, true_val, false_val)\r\n返回值：Object",
                        "InitFunctionUtil_19", PROJECT_NAME),
                ResManager.loadKDString(
                        "1.函数描述：执行条件判断，根据条件判断结果分别输出不同的值\r\n"
                        + "2.函数格式：if(condition, true_val, false_val)\r\n"
                        + "3.函数参数：condition 条件表达式; true_val, 条件成立时返回的值; false_val 条件不成立时返回的值\r\n"
                        + "4.举例：if(a > b, a, b) 如果a大于b，返回a，否则返回b",
                        "InitFunctionUtil_28", PROJECT_NAME)));

        // Set category under key "set", holding 6 items: sum, min, max, count, avg and if. Unlike
        // the other three categories, its codes are written in lower case; each code string is
        // passed to FunctionItem exactly as written, so these entries carry lower-case codes while
        // every string, time and math entry carries an upper-case one. Its title key _10 and item
        // keys _4 to _9, _14 to _19 and _23 to _28 are interleaved with the time keys in the same
        // number range.
        FunctionBuilder setBuilder = new FunctionBuilder("set",
                ResManager.loadKDString("集合函数", "InitFunctionUtil_10", PROJECT_NAME),
                setItems);

        // 数学函数
        List<FunctionItem> mathItems = new ArrayList<>(10);

        // 四舍五入
        mathItems.add(new FunctionItem("ROUND",
                ResManager.loadKDString("四舍五入", "InitFunctionUtil_78", PROJECT_NAME),
                ResManager.loadKDString("ROUND(num, scale)\r\n返回值：number", "InitFunctionUtil_79", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：对数值进行四舍五入\r\n"
                                + "2.函数格式：ROUND(num, scale)\r\n"
                                + "3.函数参数：num，需要四舍五入的数字；scale，位数，按此位数对 number 参数进行四舍五入\r\n"
                                + "4. 举例：ROUND(1.24, 1)，返回1.2; ROUND(1.25, 1) 返回1.3",
                        "InitFunctionUtil_80", PROJECT_NAME)));

        // 向上舍入
        mathItems.add(new FunctionItem("ROUNDUP",
                ResManager.loadKDString("向上舍入", "InitFunctionUtil_81", PROJECT_NAME),
                ResManager.loadKDString("ROUNDUP(num, scale)\r\n返回值：number", "InitFunctionUtil_82", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：对数值进行向上舍入\r\n"
                                + "2.函数格式：ROUNDUP(num, scale)\r\n"
                                + "3.函数参数：num，需要向上舍入的数字；scale，位数，按此位数对 number 参数进行向上舍入\r\n"
                                + "4. 举例：ROUNDUP(1.24, 1)，返回1.3",
                        "InitFunctionUtil_83", PROJECT_NAME)));

        // 向下舍入
        mathItems.add(new FunctionItem("ROUNDDOWN",
                ResManager.loadKDString("向下舍入", "InitFunctionUtil_84", PROJECT_NAME),
                ResManager.loadKDString("ROUNDDOWN(num, scale)\r\n返回值：number", "InitFunctionUtil_85", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：靠近零值，向下舍入数值\r\n"
                                + "2.函数格式：ROUNDDOWN(num, scale)\r\n"
                                + "3.函数参数：num，需要向下舍入的数字；scale，位数，按此位数对 number 参数进行向下舍入\r\n"
                                + "4. 举例：ROUNDUP(1.29, 1)，返回1.2",
                        "InitFunctionUtil_86", PROJECT_NAME)));

        // 取绝对值
        mathItems.add(new FunctionItem("ABS",
                ResManager.loadKDString("取绝对值", "InitFunctionUtil_87", PROJECT_NAME),
                ResManager.loadKDString("ABS(num)\r\n返回值：number", "InitFunctionUtil_88", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：返回表达式的绝对值\r\n"
                                + "2.函数格式：ABS(num)\r\n"
                                + "3.函数参数：num，需要计算其绝对值的实数\r\n"
                                + "4. 举例：ABS(-5)，返回5",
                        "InitFunctionUtil_89", PROJECT_NAME)));

        // 取整
        mathItems.add(new FunctionItem("INT",
                ResManager.loadKDString("取整", "InitFunctionUtil_90", PROJECT_NAME),
                ResManager.loadKDString("INT(num)\r\n返回值：int", "InitFunctionUtil_91", PROJECT_NAME),
                ResManager.loadKDString("1.函数描述：返回数值的整数部分\r\n"
                                + "2.函数格式：INT(num)\r\n"
                                + "3.函数参数：num，需要取整的实数\r\n"
                                + "4. 举例：INT(1.9)，返回1",
                        "InitFunctionUtil_92", PROJECT_NAME)));

        // Math category under key "math", holding 5 items: ROUND, ROUNDUP, ROUNDDOWN, ABS and INT,
        // which use the consecutive keys _78 to _92 in triples, with the title taking _93 right
        // after. This is the last category built, but building order and list order are separate:
        // the position of each category in the result is set only by the add calls that follow.
        FunctionBuilder mathBuilder = new FunctionBuilder("math",
                ResManager.loadKDString("数学函数", "InitFunctionUtil_93", PROJECT_NAME),
                mathItems);

        // 加入分类
        functionBuilders.add(textBuilder);
        // Categories are appended in the fixed order string, time, set, math, independent of the
        // order in which their builders were created above; reordering these add calls reorders
        // the categories in the returned list, and each builder is added exactly once.
        functionBuilders.add(timeBuilder);
        // Third add, so the set category sits at index 2, after time at index 1 and before math.
        functionBuilders.add(setBuilder);
        // Fourth and last add; the list now has size 4, with string at index 0, time at 1, set at
        // 2 and math at 3.
        functionBuilders.add(mathBuilder);

        // Returns a new ArrayList on every call, with 31 FunctionItem entries across the four
        // builders (12 + 8 + 6 + 5). The returned list is mutable, but since nothing is kept in a
        // field, a caller that adds to, removes from or reorders it does not affect what a later
        // call returns.
        return functionBuilders;
    }
}
