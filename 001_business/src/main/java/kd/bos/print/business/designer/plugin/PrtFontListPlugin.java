/*
 * Drives a list of bos_prt_font records. Rows are limited to the current tenant with source "2".
 * The "new" operation is gated behind a per-user disclaimer form. After submit, delete and
 * unsubmit, errorMsgProcess turns the operation's errors into one tip or a modal summary. When at
 * least one record succeeded, notifyFontChange invalidates the font caches. Delete also removes
 * bos_print_resource rows whose printtplid matches the deleted ids, so a font's resources go with
 * it. The font cache group is scoped by account and its entries are keyed by tenant id.
 */
package kd.bos.print.business.designer.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.control.PrintControlUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * 字体元数据列表
 */
public class PrtFontListPlugin extends AbstractListPlugin {

    private static final String BOS_PRT_FONT = "bos_prt_font";
    private static final String NUMBER = "number";
    private static final String BOS_PRINT_BUSINESS = "bos-print-business";

    @Override
    public void setFilter(SetFilterEvent event) {
        // Both filters are added, so a row must have source "2" and belong to the caller's tenant;
        // rows of other tenants or sources are never listed.
        event.addCustomQFilter(new QFilter("source", "=", "2"));
        event.addCustomQFilter(new QFilter("tenantid", "=", RequestContext.get().getTenantId()));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only "new" is gated; every other operation passes through this method untouched.
        if (StringUtils.equals("new", operateKey)) {
            //判断用户当前是否已经处理过
            Long userId = RequestContext.get().getCurrUserId();
            // The setting key is the user id followed by a fixed suffix, e.g. user 100 gives
            // "100bos_dutystateuserDutyState", so each user's answer is stored separately.
            String key = userId + "bos_dutystateuserDutyState";//bos_dutystate:表示免责声明的单据标识,key:表示参数
            String userDutyState = UserConfigServiceHelper.getSetting(userId, key);//获取当前用户是否设置过免责参数,不需要跨租户
            // Any stored value other than exactly "checkboxfieldTrue", including no value at all,
            // counts as not yet accepted and opens the disclaimer.
            if (StringUtils.isEmpty(userDutyState) || !"checkboxfieldTrue".equals(userDutyState)) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("bos_dutystate");
                // The modal reports back through a close callback keyed "fontDutyState" and
                // carries type=new as a custom parameter.
                CloseCallBack callBack = new CloseCallBack(this, "fontDutyState");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCloseCallBack(callBack);
                parameter.setCaption(ResManager.loadKDString("免责声明",
                        "PrtFontListPlugin_0", BOS_PRINT_BUSINESS, new Object[0]));
                parameter.setCustomParam("type", "new");
                getView().showForm(parameter);
                // Cancelling stops this "new" operation at once, so the user has to start it again
                // after the disclaimer.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        AbstractOperate source = (AbstractOperate) args.getSource();
        String opName = source.getOperateName().toString();
        OperationResult operationResult = args.getOperationResult();

        String errorFormId = "bos_operationresult";
        String titleKey = "title";
        String errorMsg = "errorMsg";
        // The template has three positional slots, filled in errorMsgProcess with total bill
        // count, successes and failures.
        String titleMsg = ResManager.loadKDString("共%1$s张单据，其中成功%2$s张，失败%3$s张。",
                "PrtFontListPlugin_1", BOS_PRINT_BUSINESS, new Object[0]);
        if ("submit".equals(operateKey)) {
            if (null != operationResult) {
                //提交返回成功的id集
                List<Object> successPkIds = operationResult.getSuccessPkIds();

                // Errors are reported before the early return, so a submit where every record
                // failed still shows its messages.
                errorMsgProcess(opName, operationResult, errorFormId, titleKey, errorMsg, titleMsg, operationResult.getAllErrorOrValidateInfo());

                if (successPkIds == null || successPkIds.isEmpty()) {
                    return;
                }

                // 清除缓存
                notifyFontChange();
            }

        } else if ("delete".equals(operateKey)) {
            //删除返回成功的id集
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            errorMsgProcess(opName, operationResult, errorFormId, titleKey, errorMsg, titleMsg, operationResult.getAllErrorOrValidateInfo());
            // Ids are converted to strings before they are used in the printtplid filter.
            successPkIds = successPkIds.stream().map(String::valueOf).collect(Collectors.toList());

            // When nothing succeeded there is nothing to clean up, so resources and caches are
            // left as they were.
            if (successPkIds.isEmpty()) {
                return;
            }

            //删除资源
            DeleteServiceHelper.delete("bos_print_resource", new QFilter[]{
                    new QFilter("printtplid", "in", successPkIds)});

            //清除缓存
            notifyFontChange();
        } else if (null != operationResult && "unsubmit".equals(operateKey)) {
            // The success count is read before errorMsgProcess runs, and caches are cleared only
            // when at least one record was unsubmitted.
            int successCount = operationResult.getSuccessPkIds().size();
            errorMsgProcess(opName, operationResult, errorFormId, titleKey, errorMsg, titleMsg, operationResult.getAllErrorOrValidateInfo());
            if (successCount > 0) { // 清除缓存
                notifyFontChange();
            }
        }
    }

    /**
     * 批量操作错误信息处理
     *
     * @param opName          操作名称
     * @param operationResult 操作结果对象
     * @param errorFormId     错误信息formid
     * @param titleKey        内容标题
     * @param errorMsg        错误信息
     * @param titleMsg        标题信息
     * @param allErrorInfoList 所有错误信息
     */
    private void errorMsgProcess(String opName, OperationResult operationResult, String errorFormId, String titleKey, String errorMsg, String titleMsg, List<IOperateInfo> allErrorInfoList) {
        // An empty error list leaves the framework's own success message in place; otherwise that
        // message is suppressed and replaced below.
        if (!allErrorInfoList.isEmpty()) {
            //返回false,将不弹出操作成功的提示
            operationResult.setShowMessage(false);

            List<String> errorTipList = new ArrayList<>(10);
            List<Object> errorPkIds = new ArrayList<>(10);
            //处理错误信息
            int len = allErrorInfoList.size();
            for (int i = 0; i < len; i++) {
                String msg = allErrorInfoList.get(i).getMessage();
                // Each message is split on ':' and the second piece is kept when present, else the
                // whole text, e.g. "A:name taken" gives "name taken" and "a:b:c" gives "b".
                String[] msgArray = msg.split(":");
                // Primary keys are collected alongside the tips so all failing records can be
                // loaded in one call.
                errorPkIds.add(allErrorInfoList.get(i).getPkValue());

                //过滤错误信息
                if (msgArray.length > 1) {
                    errorTipList.add(msgArray[1]);
                } else {
                    errorTipList.add(msgArray[0]);
                }
            }

            //加载单据DynamicObject
            Map<Object, DynamicObject> errorDynamicObject = BusinessDataServiceHelper.loadFromCache(errorPkIds.toArray(), BOS_PRT_FONT);

            //构建错误提示
            List<String> list = new ArrayList<>(10);
            int i = 0;
            // Each error's tip is joined to the number of its own record, giving lines like
            // "F001:name taken"; an error whose record cannot be loaded shows its tip alone.
            for (Object errorPkId : errorPkIds) {
                DynamicObject errorObj = errorDynamicObject.get(errorPkId);
                list.add(errorObj == null ? errorTipList.get(i) : errorObj.get(NUMBER) + ":" + errorTipList.get(i));
                i++;
            }

            //全部提示的错误量大于1，则以弹窗显示全部内容
            if (allErrorInfoList.size() > 1) {
                FormShowParameter parameters = new FormShowParameter();
                parameters.getOpenStyle().setShowType(ShowType.Modal);
                parameters.setFormId(errorFormId);
                parameters.setShowTitle(false);

                //构建标题
                int successCount = operationResult.getSuccessPkIds().size();
                // With 5 bills and 3 successes the title is filled with 5, 3 and 2.
                String title = String.format(titleMsg, operationResult.getBillCount(),
                        successCount, operationResult.getBillCount() - successCount);
                parameters.setCustomParam(titleKey, title);
                parameters.setCustomParam(errorMsg, list);
                getView().showForm(parameters);
            } else {
                //只要一个以提示的形式 展示
                getView().showTipNotification(list.get(0));
            }
        }
    }

    /**
     * Removes the current tenant's entry from the font cache group, then calls
     * PrintControlUtils.removeCache; both run after every change that had a success in this list.
     */
    private void notifyFontChange() {
        String cacheKey = RequestContext.get().getTenantId();
        getFontCache().remove(cacheKey);
        PrintControlUtils.removeCache();
    }

    /**
     * Each call builds a fresh config and asks the factory for the account-scoped local cache
     * "FontCacheGroup" with timeout 1800 and max memory size 1000. PrtFontPlugin uses the same
     * group and key, so both plugins invalidate the same entries.
     */
    private static LocalMemoryCache getFontCache() {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(1800);
        info.setMaxMemSize(1000);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "FontCacheGroup", info);
    }
}
