/*
 * Builds an AppLogInfo from an app id, form id, client type and description prefix and passes it
 * to LogServiceHelper. The shorter overloads fill the client type with "web" or take app and form
 * ids from a view's show parameter, and the row overload writes one entry per selected row.
 */
package kd.bos.print.business.utils;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * 打印操作日志：写入平台的操作日志
 */
public class PrintOpLogUtils {

    private static final String CLIENT_TYPE = "web";

    private PrintOpLogUtils() {
    }

    /**
     * 记录页面操作日志，应用及表单取自页面
     */
    public static void addLog(IFormView view, String preDescription, PrintOpLogMsgEnum msgEnum) {
        FormShowParameter parameter = view.getFormShowParameter();
        addLog(parameter.getAppId(), parameter.getFormId(), CLIENT_TYPE, preDescription, msgEnum);
    }

    /**
     * 记录列表所选行的操作日志，每行一条
     */
    public static void addLog(IFormView view, ListSelectedRowCollection rows, PrintOpLogMsgEnum msgEnum) {
        // An empty selection writes no log at all.
        for (ListSelectedRow row : rows) {
            // Each row's prefix starts with its number, so number T01 gives "编码T01，" ahead of the
            // enum's message.
            addLog(view, String.format("编码%s，", row.getNumber()), msgEnum);
        }
    }

    public static void addLog(String appId, String formId, String preDescription, PrintOpLogMsgEnum msgEnum) {
        addLog(appId, formId, CLIENT_TYPE, preDescription, msgEnum);
    }

    public static void addLog(String appId, String formId, String clientType, String preDescription,
            PrintOpLogMsgEnum msgEnum) {
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(formId);
        logInfo.setClientType(clientType);
        logInfo.setOpName(msgEnum.getOpName());
        // The prefix is joined straight to the message with no separator, so callers supply their
        // own punctuation; a null prefix is written as the text "null".
        logInfo.setOpDescription(preDescription + msgEnum.getMsg());
        LogServiceHelper.addLog(logInfo);
    }
}
