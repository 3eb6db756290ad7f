/*
 * Evaluates a bill form's stored print conditions against a set of bill ids and groups the bills
 * by the template they should print with. Both public methods run the same pipeline in
 * PrintConditionHelpUtils: validateCondition parses the settings, checkCondition keeps templates
 * that exist and are enabled, and checkTemplatePerm keeps those the current user may use. Each
 * usable type 1 item's filter then runs against the bills, and the first usable type 2 item
 * collects every bill no filter matched. One method wraps the groups as jobs with messages; the
 * other returns a bare template-to-ids map.
 */
package kd.bos.print.business.scheme.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.scheme.dao.PrintConditionDao;
import kd.bos.print.business.scheme.entity.ComplexSettingItem;
import kd.bos.print.business.scheme.util.PrintConditionHelpUtils;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserService;

public class PrintConditionServiceImpl implements IPrintConditionService {

    @Override
    public boolean haveNewPrintCondition(String billFormNumber) {
        // True only when the stored record has a non-blank condition. The condition is not parsed
        // and enabled items are not checked, so a true result can still fail validateCondition.
        Map<String, Object> result = PrintConditionDao.getPrintConditionByBillNumber(billFormNumber);
        return !result.isEmpty()
                && result.get("condition") != null
                && StringUtils.isNotBlank(result.get("condition"));
    }

    @Override
    public Map<String, Object> buildPrintJobByCondition(String billFormNumber, List<Object> pkIds,
                                                        IFormView view, Object printerId,
                                                        String caption,
                                                        Map<String, Object> workflowParam) {

        int status = 0;
        Map<String, Object> result = new HashMap<>(16);
        // On failure item2 is a map with status -1, a message and empty jobs, and it is returned
        // to the caller unchanged. On success item2 is the parsed item list.
        Tuple<Boolean, Object> validateResult = PrintConditionHelpUtils.validateCondition(billFormNumber);
        // 1.格式校验
        if (!validateResult.item1) {
            return (Map<String, Object>) validateResult.item2;
        }
        // 2.检查模板（包括新旧模板）的有效性
        List<ComplexSettingItem> objs = (List<ComplexSettingItem>) validateResult.item2;
        // item1 carries the deleted or disabled template warnings that end up in the result
        // message. item2 lists the templates that exist and are enabled.
        Tuple<StringBuilder, List<String>> checkResult = PrintConditionHelpUtils.checkCondition(objs);
        // 无权限的模板一并不提示
        StringBuilder messages = checkResult.item1;
        // 3.检查权限，并过滤掉无权限的模板
        List<String> enableTemplates = PrintConditionHelpUtils.checkTemplatePerm(billFormNumber, checkResult.item2);
        // 获取启用且有权限的模板
        List<ComplexSettingItem> availableFilterSetting = objs.stream()
                .filter(setting
                        -> setting.isEnable()
                        && StringUtils.isNotBlank(setting.getFiltertemplateid())
                        && enableTemplates.contains(setting.getFiltertemplateid())).collect(Collectors.toList());
        // 4.执行单据，识别单据匹配条件
        List<Map<String, Object>> jobs = new ArrayList<>(10);
        // 主实体类型
        MainEntityType dt = EntityMetadataCache.getDataEntityType(billFormNumber);

        // Records the template id of every type 1 item that was evaluated, whether or not its
        // filter matched a bill. Duplicates are kept.
        List<String> unUseTemplateIds = new ArrayList<>(10);

        // Each conditional item is evaluated independently. A bill matching several filters
        // therefore appears in several jobs, one per template.
        for (ComplexSettingItem item : availableFilterSetting) {
            // Items with a blank condition are skipped entirely and produce neither a job nor an
            // unUseTempIds entry.
            if (StringUtils.isNotBlank(item.getFiltercondition()) && item.getFiltertype() == 1) {
                FilterCondition filterCondition;
                // The condition may arrive as JSON text or as an already deserialized structure.
                // The structure is re-serialized so both paths parse into FilterCondition the same
                // way.
                if (item.getFiltercondition() instanceof String) {
                    filterCondition = SerializationUtils
                            .fromJsonString(item.getFiltercondition()
                                    .toString(), FilterCondition.class);
                } else {
                    filterCondition = SerializationUtils
                            .fromJsonString(SerializationUtils
                                    .toJsonString(item.getFiltercondition()), FilterCondition.class);
                }
                // The time and user services are attached before buildFilter runs. getQFilter then
                // returns the filter that this build produced.
                FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
                filterBuilder.setTimeService(new TimeService());
                filterBuilder.setUserService(new UserService());
                filterBuilder.buildFilter(true);
                String pkName = dt.getPrimaryKey().getName();
                // ANDs the stored condition with a primary-key IN over pkIds, so only the
                // requested bills are loaded.
                QFilter[] filters = new QFilter[]{
                        filterBuilder.getQFilter(),
                        new QFilter(pkName, "in", pkIds)
                };
                // The returned map is keyed by primary key, so its key set is the list of matched
                // bill ids.
                Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper.loadFromCache(billFormNumber, filters);
                if (filterObjs.size() > 0) {
                    List<Object> billIds = new ArrayList<>(filterObjs.keySet());
                    // Every job shares the page, form, printer, caption and workflow params. Jobs
                    // differ only in template id and bill ids.
                    Map<String, Object> job = new HashMap<>(16);
                    job.put("pageId", view.getPageId());
                    job.put("formId", billFormNumber);
                    job.put("billIds", billIds);
                    job.put("printerId", printerId);
                    job.put("templateId", item.getFiltertemplateid());
                    job.put("name", caption);
                    job.put("workFlowParams", workflowParam);
                    jobs.add(job);
                }
                unUseTemplateIds.add(item.getFiltertemplateid());

            }
        }
        // 打印条件中的默认打印模板，给到默认模板作业
        Optional<ComplexSettingItem> other = availableFilterSetting.stream().filter(setting -> setting.getFiltertype() == 2).findFirst();
        // Filled only when no default type 2 item is available. When a default exists, unmatched
        // bills go into the default job and this list stays empty.
        List<Object> unMatchBillIds = new ArrayList<>(10);
        if (other.isPresent()) {
            ComplexSettingItem otherSetting = other.get();
            if (enableTemplates.contains(otherSetting.getFiltertemplateid())) {
                List<Object> otherMatchIds = new ArrayList<>();
                // 生成默认匹配的数据
                for (int i = 0; i < pkIds.size(); i++) {
                    // Example: pkIds [1,2,3], template A matches [1,2] and B matches [2]. Bill 3
                    // is in no job, so the default job gets [3].
                    Object id = pkIds.get(i);
                    // Scans every job's billIds list for each id, so cost grows with ids times
                    // jobs times job size.
                    boolean isMatch = jobs.stream().anyMatch(job -> {
                        Object billIdObj = job.get("billIds");
                        if (billIdObj instanceof List) {
                            List<Object> billIds = (List<Object>) billIdObj;
                            return billIds.contains(id);
                        }
                        return false;
                    });
                    if (!isMatch) {
                        otherMatchIds.add(id);
                    }
                }
                // 存入默认打印的作业
                if (!otherMatchIds.isEmpty()) {
                    // No default job is added when every bill already matched some condition.
                    Map<String, Object> job = new HashMap<>(16);
                    job.put("pageId", view.getPageId());
                    job.put("formId", billFormNumber);
                    job.put("billIds", otherMatchIds);
                    job.put("printerId", printerId);
                    job.put("templateId", otherSetting.getFiltertemplateid());
                    job.put("name", caption);
                    job.put("workFlowParams", workflowParam);
                    jobs.add(job);
                }
            }
        } else {
            // Without a default item the unmatched ids are reported instead. In the example above,
            // unMatchBillIds would be [3].
            for (int i = 0; i < pkIds.size(); i++) {
                Object id = pkIds.get(i);
                boolean isMatch = jobs.stream().anyMatch(job -> {
                    Object billIdObj = job.get("billIds");
                    if (billIdObj instanceof List) {
                        List<Object> billIds = (List<Object>) billIdObj;
                        return billIds.contains(id);
                    }
                    return false;
                });
                if (!isMatch) {
                    unMatchBillIds.add(id);
                }
            }
        }
        // status is always 0 on this path. Template problems are reported only as text in message.
        result.put("status", 0);
        result.put("message", messages.toString());
        result.put("jobs", jobs);
        result.put("unMatchBillIds", unMatchBillIds);
        result.put("unUseTempIds", unUseTemplateIds);
        return result;
    }

    /**
     * Runs the same validation, permission and filter pipeline as buildPrintJobByCondition. It
     * returns template id to bill ids directly, with no messages and no unmatched list.
     */
    @Override
    public Map<Object, List<Object>> getMatchIdsWithTemplate(String billFormNumber, List<Object> pkIds) {
        Map<Object, List<Object>> result = new HashMap<>(16);
        // On failure no filter is run, and the returned map holds no bill ids for any template.
        Tuple<Boolean, Object> validateResult = PrintConditionHelpUtils.validateCondition(billFormNumber);
        // 1.格式校验
        if (!validateResult.item1) {
            // 校验失败时返回的是提示信息而非打印条件
            if (validateResult.item2 instanceof List) {
                for (ComplexSettingItem obj : (List<ComplexSettingItem>) validateResult.item2) {
                    result.put(obj.getFiltertemplateid(), Collections.emptyList());
                }
            }
            return result;
        }
        List<ComplexSettingItem> objs = (List<ComplexSettingItem>) validateResult.item2;
        // 2.检查模板（包括新旧模板）的有效性
        Tuple<StringBuilder, List<String>> checkResult = PrintConditionHelpUtils.checkCondition(objs);
        // 无权限的模板一并不提示
        // 3.检查权限，并过滤掉无权限的模板
        List<String> enableTemplates = PrintConditionHelpUtils.checkTemplatePerm(billFormNumber, checkResult.item2);
        // 获取启用且有权限的模板
        List<ComplexSettingItem> availableFilterSetting = objs.stream()
                .filter(setting
                        -> setting.isEnable()
                        && StringUtils.isNotBlank(setting.getFiltertemplateid())
                        && enableTemplates.contains(setting.getFiltertemplateid())).collect(Collectors.toList());
        // 4.执行单据，识别单据匹配条件
        // 主实体类型
        MainEntityType dt = EntityMetadataCache.getDataEntityType(billFormNumber);
        // 设置过滤规则的id
        Set<Object> matchIds = new HashSet<>(10);
        // matchIds gathers every id matched by any condition. This gives the default step a set
        // lookup instead of a scan of every list.
        for (ComplexSettingItem item : availableFilterSetting) {
            if (StringUtils.isNotBlank(item.getFiltercondition()) && item.getFiltertype() == 1) {
                FilterCondition filterCondition;
                if (item.getFiltercondition() instanceof String) {
                    filterCondition = SerializationUtils.fromJsonString(item.getFiltercondition()
                            .toString(), FilterCondition.class);
                } else {
                    filterCondition = SerializationUtils
                            .fromJsonString(SerializationUtils
                                    .toJsonString(item.getFiltercondition()), FilterCondition.class);
                }
                FilterBuilder filterBuilder = new FilterBuilder(dt, filterCondition, true);
                filterBuilder.setTimeService(new TimeService());
                filterBuilder.setUserService(new UserService());
                filterBuilder.buildFilter(true);
                String pkName = dt.getPrimaryKey().getName();
                QFilter[] filters = new QFilter[]{
                        filterBuilder.getQFilter(),
                        new QFilter(pkName, "in", pkIds)
                };
                Map<Object, DynamicObject> filterObjs = BusinessDataServiceHelper.loadFromCache(billFormNumber,
                        filters);
                if (filterObjs.size() > 0) {
                    List<Object> billIds = new ArrayList<>(filterObjs.keySet());
                    // Keyed by template id; conditional items that share a template add their
                    // bills to that template's list, each bill once.
                    List<Object> tplBillIds = result.computeIfAbsent(item.getFiltertemplateid(), k -> new ArrayList<>());
                    billIds.stream().filter(id -> !tplBillIds.contains(id)).forEach(tplBillIds::add);
                    matchIds.addAll(billIds);
                }
            }
        }
        // 打印条件中的默认打印模板，给到默认模板作业
        Optional<ComplexSettingItem> other = availableFilterSetting.stream()
                .filter(setting -> setting.getFiltertype() == 2)
                .findFirst();
        if (other.isPresent()) {
            ComplexSettingItem otherSetting = other.get();
            if (enableTemplates.contains(otherSetting.getFiltertemplateid())) {
                List<Object> otherMatchIds = new ArrayList<>();
                // 生成默认匹配的数据
                for (int i = 0; i < pkIds.size(); i++) {
                    Object id = pkIds.get(i);
                    boolean isMatch = matchIds.contains(id);
                    if (!isMatch) {
                        otherMatchIds.add(id);
                    }
                }
                // 存入默认打印的作业
                if (!otherMatchIds.isEmpty()) {
                    // If the default item's template is also used by a conditional item, the
                    // unmatched bills are added to that template's matched list.
                    result.computeIfAbsent(otherSetting.getFiltertemplateid(), k -> new ArrayList<>()).addAll(otherMatchIds);
                }
            }
        }
        // Bills that match no condition, when there is no default item, appear in no list.
        return result;
    }

}
