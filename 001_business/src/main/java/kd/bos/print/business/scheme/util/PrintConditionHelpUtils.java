/*
 * Validates and filters a bill form's conditional print settings for the print condition service.
 * validateCondition loads and parses the stored JSON into ComplexSettingItem objects.
 * checkCondition looks up the referenced templates and warns about deleted or disabled ones.
 * checkTemplatePerm keeps only the templates the current user may use, through a reflective call.
 * Callers use them in that order, feeding each step's ids into the next.
 */
package kd.bos.print.business.scheme.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.business.scheme.dao.PrintConditionDao;
import kd.bos.print.business.scheme.entity.ComplexSettingItem;

import org.apache.commons.beanutils.MethodUtils;

/**
 * 条件打印助手工具
 */
public class PrintConditionHelpUtils {
    private static Log logger = LogFactory.getLog(PrintConditionHelpUtils.class);

    private PrintConditionHelpUtils(){}

    public static Tuple<Boolean,Object> validateCondition(String billFormNumber){
        Map<String, Object> conditionMap = PrintConditionDao.getPrintConditionByBillNumber(billFormNumber);
        return PrintConditionHelpUtils.validateCondition(conditionMap);
    }

    /**
     * Returns (TRUE, parsed item list) when the condition is non-blank and holds at least one
     * enabled item. Otherwise it returns (FALSE, map) with status -1, a localized message and
     * empty jobs, shaped so callers can return it as their own result.
     */
    public static Tuple<Boolean,Object> validateCondition(Map<String, Object> conditionMap){
        int status = 0;
        Map<String, Object> result = new HashMap<>();
        StringBuilder messages = new StringBuilder();
        // A missing record and a blank condition string are treated alike.
        if (conditionMap.isEmpty() || StringUtils.isBlank(conditionMap.get("condition"))) {
            status = -1;
            messages
                    .append(ResManager
                            .loadKDString("未设置打印条件。", "PrintConditionHelpUtils_1", "bos-print-business", new Object[0]));
            result.put("status", status);
            result.put("message", messages.toString());
            result.put("jobs", Collections.emptyList());
            return new Tuple(Boolean.FALSE, result);
        }
        // 解析打印条件，并校验是否存在启用的条件
        Object conditionObj = conditionMap.get("condition");
        // The condition is stored as a JSON array. An empty array is caught by the next check.
        List<ComplexSettingItem> objs = SerializationUtils
                .fromJsonStringToList(conditionObj.toString(), ComplexSettingItem.class);
        if (CollectionUtils.isEmpty(objs)) {
            status = -1;
            messages.append(ResManager
                    .loadKDString("当前设置打印条件为空。", "PrintConditionHelpUtils_2", "bos-print-business", new Object[0]));
            result.put("status", status);
            result.put("message", messages.toString());
            result.put("jobs", Collections.emptyList());
            return new Tuple(Boolean.FALSE, result);
        }
        // One enabled item is enough to pass. Disabled items stay in the list, and callers filter
        // them out later.
        boolean hasEnableComplexSetting = objs.stream().anyMatch(
                ComplexSettingItem::isEnable);
        if (!hasEnableComplexSetting) {
            status = -1;
            messages.append(ResManager
                    .loadKDString("当前设置打印条件都未启用。", "PrintConditionHelpUtils_3", "bos-print-business",
                            new Object[0]));
            result.put("status", status);
            result.put("message", messages.toString());
            result.put("jobs", Collections.emptyList());
            return new Tuple(Boolean.FALSE, result);
        }
        return new Tuple(Boolean.TRUE, objs);
    }

    /**
     * 检查打印条件对应的模板是否有效，返回可用的模板ID
     */
    public static Tuple<StringBuilder, List<String>> checkCondition(List<ComplexSettingItem> setting){
        StringBuilder messages = new StringBuilder();
        List<String> templateIds = new ArrayList<>(10);
        // Only enabled items with a template id are looked up. A template used by several items is
        // listed once per item.
        setting.forEach(item -> {
            if (item.isEnable() && StringUtils.isNotBlank(item.getFiltertemplateid())) {
                templateIds.add(item.getFiltertemplateid());
            }
        });
        // Each row is read for metaId, name and enable. Rows without a metaId are ignored.
        List<Map<String, Object>> templates = PrintConditionDao.getPrintTemplateById(templateIds);
        List<String> existTemplateIds = new ArrayList<>(10);
        List<String> enableTemplateIds = new ArrayList<>(10);
        Map<String, String> templateNameMap = new HashMap<>(16);
        templates.forEach(stringObjectMap -> {
            Object id = stringObjectMap.get("metaId");
            if (id != null) {
                existTemplateIds.add(id.toString());
                templateNameMap.put(id.toString(), stringObjectMap.get("name") != null
                        ? stringObjectMap.get("name").toString()
                        : "");
                Object enableObj = stringObjectMap.get("enable");
                // Only the String "1" or an empty string counts as enabled. Any other value,
                // including a non-String one, marks the template disabled.
                if ("1".equals(enableObj) || "".equals(enableObj)) {
                    enableTemplateIds.add(id.toString());
                }
            }
        });
        // [被删除]
        templateIds.removeAll(existTemplateIds);
        // After removeAll, templateIds holds ids with no template row. Example: items use A, B and
        // C, rows exist for A and B, and B is disabled. Then C is reported deleted, B disabled,
        // and only A is returned.
        messages.append(buildTipMessage(templateIds, templateNameMap, true));
        // [被禁用]
        existTemplateIds.removeAll(enableTemplateIds);
        // existTemplateIds is reduced in place to the templates that exist but are not enabled.
        messages.append(buildTipMessage(existTemplateIds, templateNameMap, false));
        // The closing prompt is added only when some warning was written.
        if (StringUtils.isNotBlank(messages.toString())) {
            messages.append(ResManager
                    .loadKDString("请重新选择模板", "PrintConditionHelpUtils_4", "bos-print-business", new Object[0]));
        }
        // The returned ids are the enabled existing templates, in row order, not yet checked for
        // permission.
        return new Tuple(messages, enableTemplateIds);
    }

    /**
     * Builds one localized warning per id, each ending with a full-width comma. tipUnExist selects
     * the deleted wording over the disabled one.
     */
    private static String buildTipMessage(List<String> ids, Map<String, String> templateNames, boolean tipUnExist){
        StringBuilder message = new StringBuilder();
        if (!CollectionUtils.isEmpty(ids)) {
            for (String id : ids) {
                // Deleted templates have no name entry, so their raw id is shown instead.
                String templateName = templateNames.get(id);
                message.append(ResManager
                        .loadKDString("模板", "PrintConditionHelpUtils_5", "bos-print-business", new Object[0])).append("\"");
                if (StringUtils.isNotBlank(templateName)) {
                    message.append(templateName);
                } else {
                    message.append(id);
                }
                if (tipUnExist) {
                    message.append("\"").append(ResManager
                            .loadKDString("已被删除", "PrintConditionHelpUtils_6", "bos-print-business", new Object[0]));
                } else {
                    message.append("\"").append(ResManager
                            .loadKDString("已被禁用", "PrintConditionHelpUtils_7", "bos-print-business", new Object[0]));
                }
                message.append("，");
            }
        }
        return message.toString();
    }

    /**
     * 检查权限 这里实现服务方去开放有权限使用模板的接口[反射调用]
     * PrintTemplateServiceImpl#getUserPermPrintTemplateMap
     * @param templateIds 模板
     * @return 有权限的模板
     */
    public static List<String> checkTemplatePerm(String billFormNumber, List<String> templateIds){
        // The template service is loaded by class name at runtime. A missing class or method
        // surfaces as an exception caught below.
        String className = "kd.bos.template.orgctrl.service.PrintTemplateServiceImpl";
        try {
            Class<?> factory = TypesContainer.getOrRegister(className);
            Object[] params = {billFormNumber};
            // Only the keys of this map are used, as the set of permitted template ids.
            Map<String,  String> permTemplates =
                    (Map<String, String>) MethodUtils.invokeMethod(factory.newInstance(), "getUserPermPrintTemplateMap", params);
            Set<String> permTplIds = permTemplates.keySet();
            List<String> result = new ArrayList<>(10);
            // Keeps the order and duplicates of templateIds, dropping ids not in the permitted
            // set.
            for (String temp : templateIds) {
                if (permTplIds.contains(temp)) {
                    result.add(temp);
                }
            }
            return result;
        } catch (Exception e) {
            // Any failure yields an empty list, which leaves callers with no usable template.
            logger.error("反射调用服务方法获取有权的新旧模版出现异常", e);
        }
        return Collections.emptyList();
    }

}
