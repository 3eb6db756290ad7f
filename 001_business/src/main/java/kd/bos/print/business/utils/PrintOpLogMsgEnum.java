/*
 * Pairs each logged print operation with a default text and resource key for both its operation
 * name and its message. getOpName and getMsg pass the default text and key with this project's
 * name to ResManager.loadKDString each time they are called, so nothing is cached in the
 * constants.
 */
package kd.bos.print.business.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * 打印操作日志：操作名称及操作信息
 */
public enum PrintOpLogMsgEnum {
    TPL_ADD("新增", "PrintOpLogMsgEnum_0", "新增打印模板。", "PrintOpLogMsgEnum_1"),
    TPL_COPY("复制", "PrintOpLogMsgEnum_2", "复制打印模板。", "PrintOpLogMsgEnum_3"),
    TPL_UPDATE("升级", "PrintOpLogMsgEnum_4", "升级打印模板。", "PrintOpLogMsgEnum_5"),
    TPL_IMPORT("导入", "PrintOpLogMsgEnum_6", "导入打印模板。", "PrintOpLogMsgEnum_7"),
    TPL_EXPORT("导出", "PrintOpLogMsgEnum_8", "导出打印模板。", "PrintOpLogMsgEnum_9"),
    TPL_DELETE("删除", "PrintOpLogMsgEnum_10", "删除打印模板。", "PrintOpLogMsgEnum_11"),
    TPL_ENABLE("启用", "PrintOpLogMsgEnum_12", "启用打印模板。", "PrintOpLogMsgEnum_13"),
    TPL_DISABLE("禁用", "PrintOpLogMsgEnum_14", "禁用打印模板。", "PrintOpLogMsgEnum_15"),
    TPL_SET_DEFAULT("设为默认", "PrintOpLogMsgEnum_16", "设置默认打印模板。", "PrintOpLogMsgEnum_17"),
    TPL_SET_UN_DEFAULT("取消默认", "PrintOpLogMsgEnum_18", "取消默认打印模板。", "PrintOpLogMsgEnum_19"),
    PRINTER_ADD_SUCCESS("添加打印机", "PrintOpLogMsgEnum_20", "添加打印机成功。", "PrintOpLogMsgEnum_21"),
    /**
     * The add and delete printer pairs share one operation name and key and differ only in
     * message, so success and failure are logged under the same operation name.
     */
    PRINTER_ADD_FAIL("添加打印机", "PrintOpLogMsgEnum_20", "添加打印机失败。", "PrintOpLogMsgEnum_22"),
    PRINTER_DEL_SUCCESS("删除打印机", "PrintOpLogMsgEnum_23", "删除打印机成功。", "PrintOpLogMsgEnum_24"),
    PRINTER_DEL_FAIL("删除打印机", "PrintOpLogMsgEnum_23", "删除打印机失败。", "PrintOpLogMsgEnum_25");

    /**
     * Every lookup pairs its key with this project name, so keys must be defined under this
     * project.
     */
    private static final String PROJECT_NAME = "bos-print-business";
    private final String opName;
    private final String opNameKey;
    private final String msg;
    private final String msgKey;

    PrintOpLogMsgEnum(String opName, String opNameKey, String msg, String msgKey) {
        this.opName = opName;
        this.opNameKey = opNameKey;
        this.msg = msg;
        this.msgKey = msgKey;
    }

    /**
     * Resolved on each call rather than stored when the constant is built.
     */
    public String getOpName() {
        return ResManager.loadKDString(opName, opNameKey, PROJECT_NAME);
    }

    public String getMsg() {
        return ResManager.loadKDString(msg, msgKey, PROJECT_NAME);
    }
}
