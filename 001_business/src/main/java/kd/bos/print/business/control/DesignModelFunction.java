/*
 * Builds editor descriptors for properties whose XML DataType is Function. executeMethod maps a
 * method name to one of three builders. Each builder returns a Select editor map with DataType
 * String and an Enum option list. Date and time options come from FormatModel. Print languages
 * come from IInteService as Value/Name pairs, with zh_CN as Default.
 */
package kd.bos.print.business.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.print.business.control.model.FormatModel;
import kd.bos.service.ServiceFactory;

public class DesignModelFunction {
    /**
     * Names are matched exactly. A null or unrecognised name returns an empty string, not null.
     */
    public static Object executeMethod(String method) {
        if ("buildDateFormatEidtor".equals(method)) {
            return buildDateFormatEidtor();
        } else if ("buildTimeFormatEidtor".equals(method)) {
            return buildTimeFormatEidtor();
        } else if ("buildPrintLang".equals(method)) {
            return buildPrintLang();
        }
        return "";
    }

    private static Map buildDateFormatEidtor() {
        Map res = new HashMap();
        res.put("Type", "Select");
        res.put("DataType", "String");
        List<Map<String, String>> dateFormats = FormatModel.getDateFormats();
        res.put("Enum", dateFormats);
        return res;
    }

    private static Map buildTimeFormatEidtor() {
        Map res = new HashMap();
        res.put("Type", "Select");
        res.put("DataType", "String");
        List<Map<String, String>> timeFormat = FormatModel.getTimeFormats();
        res.put("Enum", timeFormat);
        return res;
    }

    private static Map buildPrintLang() {
        Map res = new HashMap();
        res.put("Type", "Select");
        res.put("DataType", "String");
        res.put("Default", "zh_CN");

        IInteService inteService = ServiceFactory.getService(IInteService.class);
        // Each enabled print language becomes {Value: number, Name: name}. With no languages, Enum
        // is empty but Default stays zh_CN.
        List<EnabledLang> languages = inteService.getLocalLangForPrint("1");
        List<Map<String, String>> langs = new ArrayList<>(10);
        for (EnabledLang lang : languages) {
            Map map = new HashMap();
            map.put("Value", lang.getNumber());
            map.put("Name", lang.getName());
            langs.add(map);
        }
        res.put("Enum", langs);
        return res;
    }
}
