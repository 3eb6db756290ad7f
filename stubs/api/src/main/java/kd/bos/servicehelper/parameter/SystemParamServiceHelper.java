/* Stand-in (host platform): system parameters. Custom parameters are the run's settings, by the same names (e.g. ClientCaptain_MaxJobSize). */
package kd.bos.servicehelper.parameter;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;
import kd.bos.host.Settings;

public class SystemParamServiceHelper {

    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String name : Settings.names()) {
            values.put(name, Settings.get(name, null));
        }
        return values;
    }
}
