/* Stand-in (host platform): the internationalisation service. */
package kd.bos.inte.api;

import java.util.List;

public interface IInteService {

    /** The languages enabled for printing. */
    List<EnabledLang> getLocalLangForPrint(String type);
}
