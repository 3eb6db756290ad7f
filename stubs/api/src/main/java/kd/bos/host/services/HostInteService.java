/* Stand-in (host platform): the internationalisation service: the enabled languages are the setting "langs" (default "zh_CN,en_US"). */
package kd.bos.host.services;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Settings;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;

public class HostInteService implements IInteService {

    @Override
    public List<EnabledLang> getLocalLangForPrint(String type) {
        List<EnabledLang> langs = new ArrayList<>();
        for (String n : Settings.getList("langs", "zh_CN,en_US")) {
            langs.add(new EnabledLang(n, name(n)));
        }
        return langs;
    }

    private static String name(String number) {
        switch (number) {
            case "zh_CN":
                return "简体中文";
            case "zh_TW":
                return "繁體中文";
            case "en_US":
                return "English";
            default:
                return number;
        }
    }
}
