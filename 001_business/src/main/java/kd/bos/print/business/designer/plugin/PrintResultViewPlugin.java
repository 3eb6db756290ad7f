/*
 * Lists the files of one print task and opens them for preview. afterCreateNewData fills the
 * attachdetail grid from the task result named by the "taskId" show parameter. The preview
 * operation opens the row last clicked, tracked in rowIndex by entryRowClick, and batchPreview
 * opens every ticked row. Both paths build the same download URL from the header taskid and the
 * row's attachid.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.url.UrlService;

/**
 * 打印结果预览Plugin
 */
public class PrintResultViewPlugin extends AbstractFormPlugin implements RowClickEventListener {

    /**
     * 行索引
     */
    private int rowIndex;

    private static final String ATTACH_DETAIL = "attachdetail";

    private static final String BTN_BATCH_PREVIEW = "batchpreview";

    /**
     * @see AbstractFormPlugin#initialize()
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid dsentry = (EntryGrid) this.getControl(ATTACH_DETAIL);
        dsentry.addRowClickListener(this);
        this.addClickListeners(BTN_BATCH_PREVIEW);
        this.addItemClickListeners("advcontoolbarap");
    }


    /**
     * @see AbstractFormPlugin#itemClick(ItemClickEvent)
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // Batch preview can arrive either as a toolbar item or as a plain button click, so both
        // handlers send the same key to batchPreview.
        if (BTN_BATCH_PREVIEW.equals(evt.getItemKey())) {
            batchPreview();
        }
    }

    @Override
    public void click(EventObject event) {
        Control c = (Control) event.getSource();
        String key = c.getKey();
        if (BTN_BATCH_PREVIEW.equals(key)) {
            batchPreview();
        }
    }

    private void batchPreview() {
        EntryGrid dsentry = (EntryGrid) this.getControl(ATTACH_DETAIL);
        // Each selected row opens its own URL, so three ticked rows open three windows. If no row
        // is ticked, a tip is shown and nothing opens.
        int[] selectRows = dsentry.getSelectRows();
        if (selectRows.length == 0) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请选择需要预览的数据。", "PrintResultViewPlugin_0", "bos-print-business"));
            return;
        }
        // Read once before the loop because every row belongs to the same task.
        Object taskId = this.getModel().getValue("taskid");
        for (int rowIndex : selectRows) {
            DynamicObject entryObj =
                this.getModel().getEntryRowEntity(ATTACH_DETAIL, rowIndex);
            Object attachId = entryObj.get("attachid");
            String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
            downloadUrl = String.format(downloadUrl, taskId, attachId);
            this.getView().openUrl(downloadUrl);
        }
    }

    /**
     * @see AbstractFormPlugin#beforeDoOperation(BeforeDoOperationEventArgs)
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("preview".equals(operateKey)) {
            // rowIndex is an int field that starts at 0, so before any row click the preview
            // targets the first row. It is skipped when a click reported a negative row or the
            // grid has no such row, e.g. no rows at all.
            if (rowIndex < 0 || rowIndex >= this.getModel().getEntryRowCount(ATTACH_DETAIL)) {
                return;
            }
            Object taskId = this.getModel().getValue("taskid");
            DynamicObject entryObj = this.getModel().getEntryRowEntity(ATTACH_DETAIL, rowIndex);
            Object attachId = entryObj.get("attachid");
            String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
            downloadUrl = String.format(downloadUrl, taskId, attachId);
            this.getView().openUrl(downloadUrl);
        }
    }

    /**
     * @see AbstractFormPlugin#afterCreateNewData(EventObject)
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object taskId = formShowParameter.getCustomParam("taskId");
        if (Objects.isNull(taskId)) {
            return;
        }
        // Rows are created in one batch to match the attachment count and then filled by position
        // i, so grid row i holds attachment i. Each filename cell is disabled so names stay
        // read-only. Without a taskId parameter the grid stays empty.
        PrtTaskResult taskResult = PrtTaskResultServiceHelper.getPrtResult(String.valueOf(taskId));
        List<PrtTaskResult.Attach> attachList = taskResult.getAttach();
        this.getModel().setValue("taskid", taskId);
        this.getModel().batchCreateNewEntryRow(ATTACH_DETAIL, attachList.size());
        int i = 0;
        for (PrtTaskResult.Attach attach : attachList) {
            this.getModel().setValue("attachid", attach.getAttachId(), i);
            this.getModel().setValue("filename", attach.getFileName(), i);
            this.getView().setEnable(Boolean.FALSE, i, new String[] {"filename"});
            i++;
        }
    }


    /**
     * @see RowClickEventListener#entryRowClick(RowClickEvent)
     */
    @Override
    public void entryRowClick(RowClickEvent e) {
        // Kept for the next preview operation, which arrives later as a separate event.
        rowIndex = e.getRow();
    }

}
