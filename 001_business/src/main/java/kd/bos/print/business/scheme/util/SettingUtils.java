/*
 * Gathers the ids of hidden clouds by merging a run-mode blacklist string and a product setting
 * list into one list.
 */
package kd.bos.print.business.scheme.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

/**
 * 设置操作
 */
public class SettingUtils {
    /**
     * 获取被隐藏的云id
     *
     * @return 云
     */
    public static List<String> getBlackCloudIds() {
        List<String> cloudIds = new ArrayList<>(10);
        // The run-mode blacklist arrives as one string. Single quotes are stripped and the rest is
        // split on commas, so "'a','b'" gives [a, b]; spaces are not trimmed.
        String cloudListFormBlack = RunModeServiceHelper.getCloudIdsFromBlackList();
        if (StringUtils.isNotEmpty(cloudListFormBlack)) {
            cloudListFormBlack = cloudListFormBlack.replace("'", "");
            cloudIds.addAll(new ArrayList<>(Arrays.asList(cloudListFormBlack.split(","))));
        }
        ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
        // Ids from the product setting service are appended after the blacklist ids, without
        // removing duplicates.
        List<String> cloudListFormHidden = service.getCloudIdBlackList();
        if (!CollectionUtils.isEmpty(cloudListFormHidden)) {
            cloudIds.addAll(cloudListFormHidden);
        }
        return cloudIds;
    }


}
