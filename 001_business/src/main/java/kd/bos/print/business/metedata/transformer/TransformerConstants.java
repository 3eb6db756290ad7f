/*
 * Holds the key under which template upgrade results pass between the task and its caller.
 */
package kd.bos.print.business.metedata.transformer;

/**
 * 模板升级用于前后端数据交互标识
 */
public final class TransformerConstants {

    public static final String META_UPDATE_RESULT_KEY = "meta-update-result";

}
