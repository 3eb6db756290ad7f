/*
 * Stand-in (host platform): the product settings: hidden business clouds from the setting
 * "product.cloud.blacklist", hidden menus of an app from "product.menu.blacklist.<appId>" (comma-separated ids).
 */
package kd.bos.host.services;

import java.util.List;

import kd.bos.host.Settings;
import kd.bos.product.ProductSettingService;

public class HostProductSettingService implements ProductSettingService {

    @Override
    public List<String> getCloudIdBlackList() {
        return Settings.getList("product.cloud.blacklist", "");
    }

    @Override
    public List<String> getAppMenuBlackList(String appId) {
        return Settings.getList("product.menu.blacklist." + appId, "");
    }
}
