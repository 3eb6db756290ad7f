/*
 * Builds the option lists for date and time formatting. Each option is a map whose Name is the
 * sample text shown to the user and whose Value is the format code. The first option is always "-"
 * with a localised "no formatting" label. Every call builds new lists and maps, so callers may
 * change them freely.
 */
package kd.bos.print.business.control.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class FormatModel {

    /**
     * The resource group used to load the localised "no formatting" labels.
     */
    private static final String PROJECT_NAME = "bos-print-business";

    public static List<Map<String, String>> getDateFormats() {

        return getDateFormatsInner();
    }

    public static List<Map<String, String>> getTimeFormats() {

        return getTimeFormatsInner();
    }

    private static List<Map<String, String>> getDateFormatsInner() {
        // The capacity of 10 is only an initial size; the date list grows to 28 entries (the "-"
        // option plus 27 formats).
        List<Map<String, String>> dateFormats = new ArrayList<Map<String, String>>(10);
        Map<String, String> item = new HashMap<String, String>(16);
        // The date list uses key FormatModel_14 and the time list uses FormatModel_21, so the two
        // labels can be translated separately.
        item.put("Name", ResManager.loadKDString("不格式化", "FormatModel_14", PROJECT_NAME));
        item.put("Value", "-");
        dateFormats.add(item);

        String[] datePatterns = getDatePatterns();
        String[] dateTexts = getDateTexts();

        // Patterns and texts are paired by index and the loop length follows the pattern array, so
        // both arrays must keep the same length and order.
        for (int i = 0; i < datePatterns.length; i++) {
            item = new HashMap<String, String>(16);
            item.put("Name", dateTexts[i]);
            item.put("Value", datePatterns[i]);
            dateFormats.add(item);
        }
        return dateFormats;
    }

    private static List<Map<String, String>> getTimeFormatsInner() {
        List<Map<String, String>> timeFormats = new ArrayList<Map<String, String>>(10);
        Map<String, String> item = new HashMap<String, String>(16);
        item.put("Name", ResManager.loadKDString("不格式化", "FormatModel_21", PROJECT_NAME));
        item.put("Value", "-");
        timeFormats.add(item);

        String[] timePatterns = getTimePatterns();
        String[] timeTexts = getTimeTexts();

        // Pairs the 7 time patterns with their 7 sample texts by index, giving 8 options including
        // "-".
        for (int i = 0; i < timePatterns.length; i++) {
            item = new HashMap<String, String>(16);
            item.put("Name", timeTexts[i]);
            item.put("Value", timePatterns[i]);
            timeFormats.add(item);
        }
        return timeFormats;
    }

    private static String[] getTimeTexts() {
        // These sample texts are fixed strings and are not localised.
        return new String[] { "8:55:10 AM", "18:55", "8:55 AM", "18:55:10", "18时55分", "18时55分10秒", "十八时五十五分" };
    }

    private static String[] getTimePatterns() {
        return new String[] { "h:mm:ss AM/PM;@", "h:mm;@", "h:mm AM/PM;@", "h:mm:ss;@", "h时mm分;@", "h时mm分ss秒;@",
                "[DBNum1]h时mm分;@" };
    }

    /**
     * There are 27 sample dates, each matching the pattern at the same position in
     * getDatePatterns.
     */
    private static String[] getDateTexts() {
        return new String[] { "2001-3-14", "2001-03-14", "2001/3/14", "2001/03/14 14:34:11", "2001-03", "二〇〇一年三月十四日",
                "二〇〇一年三月", "三月十四日", "2001年3月14日", "2001年3月", "3月14日", "星期四", "四", "2001-3-14 8:55 上午",
                "2001-3-14 18:55", "01-3-14", "3-14", "3-14-01", "03-14-01", "14-Mar", "14-Mar-01", "Mar-01",
                "14-Mar-2001", "March-01", "M", "M-01", "20010314" };
    }

    private static String[] getDatePatterns() {
        return new String[] { "yyyy-m-d", "yyyy-mm-dd", "yyyy\\/m\\/d", "yyyy\\/mm\\/dd HH:mm:ss", "yyyy-MM",
                "[DBNum1]yyyy年m月d日;@", "[DBNum1]yyyy年m月;@", "[DBNum1]m月d日;@", "yyyy年m月d日;@", "yyyy年m月;@", "m月d日;@",
                "aaaa;@", "aaa;@", "yyyy-m-d h:mm AM/PM;@", "yyyy-m-d h:mm;@", "yy-m-d;@", "m-d;@", "m-d-yy;@",
                "mm-dd-yy;@", "d-mmm;@", "dd-mmm-yy;@", "mmm-yy;@", "dd-mmm-yyyy;@", "mmmm-yy;@", "mmmmm;@",
                "mmmmm-yy;@", "yyyymmdd" };
    }
}
