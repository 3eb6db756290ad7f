/* Stand-in (host platform): the product settings: business clouds and app menus that are hidden. */
package kd.bos.product;

import java.util.List;

public interface ProductSettingService {

    List<String> getCloudIdBlackList();

    List<String> getAppMenuBlackList(String appId);
}
