/*
 * Holds a logger and a print template save check that returns true for every template ID, null
 * included, without using the logger.
 */
package kd.bos.print.business.orgctrl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 组织作用域控制
 */
public class OrgCtrlUtil {





    private static Log log = LogFactory.getLog(OrgCtrlUtil.class);


    /**
     * 判断打印模板是否可以保存，目前始终允许保存。
     * @param tplId    打印模板ID
     * @return true
     */
    public static boolean checkPrintTemplateCanSave(String tplId){
        return true;
    }


}
