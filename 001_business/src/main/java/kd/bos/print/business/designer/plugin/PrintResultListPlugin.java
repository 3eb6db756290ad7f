/*
 * Before the list's Delete operation runs, removes the stored files behind the selected print
 * results so they don't outlive their records. It finds the selected ids whose disktype is "0",
 * reads each detail entry's file path and deletes it through the attachment file service; other
 * operations pass straight through.
 */
package kd.bos.print.business.designer.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 
 * 打印结果列表Plugin
 */
public class PrintResultListPlugin extends AbstractListPlugin {

    /* (non-Javadoc)
     * @see kd.bos.form.plugin.AbstractFormPlugin#beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs)
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (!(source instanceof Delete)) {
            return;
        }
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
        // Only results with disktype "0" have their files deleted here; results of other disk
        // types keep their files.
        qFilter.and("disktype", "=", "0");
        QFilter[] qFilters = new QFilter[] { qFilter };
        // Selecting the detail entry's filepath yields one row per detail entry, so a result with
        // three files gives three paths to delete.
        DynamicObjectCollection dyCollections = QueryServiceHelper.query("bos_print_result", "id,bos_print_result_detail.filepath filepath", qFilters);
        for (DynamicObject dyObj : dyCollections) {
            String path = dyObj.getString("filepath");
            FileServiceFactory.getAttachmentFileService().delete(path);
        }
    }

}
