/* Stand-in (host platform): the apps' runtime information, read from the app records (bos_devportal_bizapp). */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AppMetadataCache {

    /** The app with this number, or null. */
    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,number,name,visible",
                new QFilter[]{new QFilter("number", "=", appNumber)});
        if (app == null) {
            return null;
        }
        return new AppInfo(LocaleString.fromMap(app.getLocaleString("name")), app.getBoolean("visible"));
    }
}
