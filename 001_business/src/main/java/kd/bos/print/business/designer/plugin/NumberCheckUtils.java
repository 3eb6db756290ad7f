/*
 * Validates print template numbers. validate checks a number's characters and length. validateIsv
 * checks the "kdprint_" prefix against whether the current developer is Kingdee's own ISV.
 * isNumberExist looks the number up in bos_print_meta. Each validator returns a Tuple of pass flag
 * and message instead of throwing; only the deprecated overload throws.
 */
package kd.bos.print.business.designer.plugin;

import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 编码检查工具类
 */
public class NumberCheckUtils {

    public static final String KD_TPLNUM_PREFIX = "kdprint_";

    /**
     * Lowercase letters, digits and underscore only, and the anchors force the whole number to
     * match, so "ab-c" and "Ab" fail.
     */
    private static final String regex = "^[a-z0-9_]+$";

    private static String getTipOne() {
        return ResManager.loadKDString("编码必须由小写字母、数字或下划线组成。", "NumberCheckUtils_1",
                PROJECT_NAME);
    }

    private static final String getTipTwo() {
        return ResManager.loadKDString("编码长度不能超过50个字符。", "NumberCheckUtils_2", PROJECT_NAME);
    }

    private static final String PROJECT_NAME = "bos-print-business";

    public static boolean isKingdeeISV() {
        return ISVServiceHelper.isKingdeeISV();
    }

    /**
     * Example: "kdprint_sales" passes for the Kingdee ISV and fails for anyone else, while "sales"
     * does the reverse. On success the message is empty. number must not be null, as startsWith is
     * called on it directly.
     */
    public static Tuple<Boolean, String> validateIsv(String number) {
        Boolean flag = true;
        String msg = "";
        boolean withKdPrefix = number.startsWith(KD_TPLNUM_PREFIX);
        if (isKingdeeISV()) {
            if (!withKdPrefix) {
                flag = false;
                msg = String.format(ResManager.loadKDString("请在模板编码加上原厂标识前缀“kdprint_”。",
                        "NewPrintTplGuidePlugin_8", "bos-print-business"), KD_TPLNUM_PREFIX);
            }
        } else {
            if (withKdPrefix) {
                flag = false;
                msg = String.format(ResManager.loadKDString("“%s”编码已被系统使用，请重新输入。",
                        "NewPrintTplGuidePlugin_7", "bos-print-business"), KD_TPLNUM_PREFIX);
            }
        }

        return new Tuple<>(flag, msg);
    }

    /**
     * The message starts as the character-set tip and is returned even when valid, so callers must
     * check the flag. Example: a blank number gives false plus that tip, and "my_tpl" gives true.
     * Fifty-one word characters give false plus the length tip, because length is checked only
     * after the pattern passes.
     */
    public static Tuple<Boolean, String> validate(String number) {
        String message = getTipOne();
        boolean valid = true;
        if (StringUtils.isNotBlank(number)) {
            if (!Pattern.matches(regex, number)) {
                valid = false;
            } else if (number.length() > 50) {
                message = getTipTwo();
                valid = false;
            }
        } else {
            valid = false;
        }
        return new Tuple<>(valid, message);
    }

    public static boolean isNumberExist(String tplKey) {
        QFilter filter = new QFilter("number", "=", tplKey);
        return QueryServiceHelper.exists("bos_print_meta", new QFilter[]{filter});
    }

    @Deprecated
    public static void isNumberExist(Map<String, Object> content, PrintMetadata printMetadata) {
        Object oldKey = content.get("key");
        String newKey = printMetadata.getKey();
        if (null == oldKey || newKey.equals(oldKey)) {
            return;
        }
        QFilter filter = new QFilter("number", "=", newKey);
        boolean exist = QueryServiceHelper.exists("bos_print_meta", new QFilter[]{filter});
        if (exist) {
            throw new KDBizException(ResManager.loadKDString("模板编码已存在，请重新输入。", "NumberCheckUtils_3",
                    PROJECT_NAME));
        }
    }

}
