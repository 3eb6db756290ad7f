/* Stand-in (host platform): the menus of apps; an app's menus are the entities designed in it (t_meta_entitydesign.fbizappid), by design id. */
package kd.bos.servicehelper.devportal;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppMenuElement;

public class AppMetaServiceHelper {

    /** The menu with this id in the app (with includeExtApps, also in the apps extending it), or null. */
    public static AppMenuElement getMenuById(String menuId, String appId, boolean includeExtApps) {
        String sql = "select e.fnumber from t_meta_entitydesign e left join t_meta_bizapp a on a.fid = e.fbizappid"
                + " where e.fid = ? and (e.fbizappid = ?" + (includeExtApps ? " or a.fmasterid = ?)" : ")");
        Object[] params = includeExtApps ? new Object[]{menuId, appId, appId} : new Object[]{menuId, appId};
        String number = DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getString(1) : null);
        return number == null ? null : new AppMenuElement(number);
    }
}
