/*
 * Stand-in (host platform): the product settings: hidden business clouds from the setting
 * "product.cloud.blacklist", hidden menus of an app from "product.menu.blacklist.<appId>" (comma-separated ids).
 */
package kd.bos.host.services;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Settings;
import kd.bos.product.ProductSettingService;

public class HostProductSettingService implements ProductSettingService {

    @Override
    public List<String> getCloudIdBlackList() {
        return ids("product.cloud.blacklist");
    }

    @Override
    public List<String> getAppMenuBlackList(String appId) {
        return ids("product.menu.blacklist." + appId);
    }

    private static List<String> ids(String key) {
        List<String> ids = new ArrayList<>();
        for (String id : Settings.get(key, "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
