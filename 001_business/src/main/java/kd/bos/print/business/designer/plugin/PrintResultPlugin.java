/*
 * Backs the print result form, whose detail grid lists the generated files of one print task. A
 * download operation opens the download API for the grid's current row. A delete operation removes
 * every detail file from the attachment file service unless disktype is "2". The row click
 * listener registered in initialize does nothing; the current row is read from the model instead.
 */
package kd.bos.print.business.designer.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.url.UrlService;

/**
 * 
 * 打印结果Plugin
 */
public class PrintResultPlugin extends AbstractFormPlugin implements RowClickEventListener {

    /* (non-Javadoc)
     * @see kd.bos.form.plugin.AbstractFormPlugin#initialize()
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid dsentry = (EntryGrid) this.getControl("bos_print_result_detail");
        dsentry.addRowClickListener(this);
    }

    /* (non-Javadoc)
     * @see kd.bos.form.plugin.AbstractFormPlugin#beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs)
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The cast assumes every operation source reaching this form is a FormOperate.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("download".equals(operateKey)) {
            Object taskId = this.getModel().getValue("id");
            DynamicObjectCollection collection = this.getModel().getEntryEntity("bos_print_result_detail");
            // The index is negative when no detail row is current, and then download does nothing.
            int index = this.getModel().getEntryCurrentRowIndex("bos_print_result_detail");
            if (index < 0) {
                return;
            }
            DynamicObject entryObj = collection.get(index);
            Object attachId = entryObj.get("id");
            // The URL carries the header id as taskId and the detail row's own id as attachId.
            String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
            downloadUrl = String.format(downloadUrl, taskId, attachId);
            this.getView().openUrl(downloadUrl);
        } else if ("delete".equals(operateKey)) {
            DynamicObjectCollection collection = this.getModel().getEntryEntity("bos_print_result_detail");
            // String.valueOf turns a null disktype into "null", which is not "2", so files are
            // deleted in that case too.
            String diskType = String.valueOf(this.getModel().getValue("disktype"));
            if (!"2".equals(diskType)) {
                for (DynamicObject entryObj : collection) {
                    String path = entryObj.getString("filepath");
                    FileServiceFactory.getAttachmentFileService().delete(path);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see kd.bos.form.control.events.RowClickEventListener#entryRowClick(kd.bos.form.control.events.RowClickEvent)
     */
    @Override
    public void entryRowClick(RowClickEvent e) {
    }

}
