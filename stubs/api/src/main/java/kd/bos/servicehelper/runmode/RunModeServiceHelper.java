/*
 * Stand-in (host platform): the run mode's blacklists of business clouds and apps that are not shown,
 * from the settings "runmode.cloud.blacklist" and "runmode.app.blacklist" (comma-separated ids).
 */
package kd.bos.servicehelper.runmode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Settings;
import kd.bos.orm.query.QFilter;

public class RunModeServiceHelper {

    /** The blacklisted cloud ids, each in single quotes, comma-separated ("'a','b'"); "" when none. */
    public static String getCloudIdsFromBlackList() {
        return Settings.getList("runmode.cloud.blacklist", "").stream().map(id -> "'" + id + "'").collect(Collectors.joining(","));
    }

    /** The filters and one that leaves out the blacklisted clouds by the id field. */
    public static QFilter[] getCloudIdBlacklistFilters(QFilter[] filters, String cloudIdField) {
        return with(filters, cloudIdField, Settings.getList("runmode.cloud.blacklist", ""));
    }

    /** The filters and those that leave out the blacklisted apps (by the id field) and clouds (by the cloud field). */
    public static QFilter[] getAppAndCloudBlacklistFilters(QFilter[] filters, String appIdField, String cloudIdField) {
        return with(with(filters, appIdField, Settings.getList("runmode.app.blacklist", "")), cloudIdField, Settings.getList("runmode.cloud.blacklist", ""));
    }

    private static QFilter[] with(QFilter[] filters, String field, List<String> ids) {
        List<QFilter> all = new ArrayList<>(filters == null ? List.of() : Arrays.asList(filters));
        if (!ids.isEmpty()) {
            all.add(new QFilter(field, "not in", ids));
        }
        return all.toArray(new QFilter[0]);
    }
}
