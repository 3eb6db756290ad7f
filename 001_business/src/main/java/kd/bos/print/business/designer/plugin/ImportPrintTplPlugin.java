/*
 * Imports print or library templates from an uploaded file. upload stores the first uploaded
 * file's info as JSON in the page cache, and remove deletes it again. When confirm is clicked,
 * that info is read back and the import service is chosen from the TplType form parameter. The
 * file is streamed from the temp file cache into doImport. The user then sees the total and
 * success counts, any failure messages and a note about regenerated duplicate numbers, after which
 * the dialog closes.
 */
package kd.bos.print.business.designer.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.migrate.AbstractImpExp;
import kd.bos.print.business.metedata.service.migrate.LibraryTplImpExp;
import kd.bos.print.business.metedata.service.migrate.PrintTplImpExp;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;

/**
 * 打印模板导入
 */
public class ImportPrintTplPlugin extends AbstractFormPlugin implements UploadListener {
    private static final Log logger = LogFactory.getLog(ImportPrintTplPlugin.class);
    private static final String PROJECT_NAME = "bos-print-business";
    private static AbstractTplService tplService;
    private static BosPrintBusinessServiceImpl printBusinessService = new BosPrintBusinessServiceImpl();
    /**
     * 文件大小上限5M
     */
    private long LIMIT_SIZE = 5 * 1024 * 1024;
    /**
     * Page cache key that carries the upload info between upload and confirm.
     */
    private static final String CACHE_FILE = "cachefile";

    /**
     * 注册事件
     *
     * @param e event
     */
    @Override
    public void registerListener(EventObject e) {
        addClickListeners("confirm");
        AttachmentPanel dbspanel = this.getView().getControl("attachmentpanelap");
        dbspanel.addUploadListener(this);
    }

    /**
     * 按钮点击执行程序
     *
     * @param evt eventobject
     */
    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "confirm":
                String cacheFile = getPageCache().get(CACHE_FILE);
                // If nothing was uploaded, or the upload was removed, a tip shows for 3000 ms and
                // no import runs.
                if (StringUtils.isBlank(cacheFile)) {
                    getView().showTipNotification(ResManager.loadKDString("请上传文件。", "ImportPrintTplPlugin_5", "bos-print-business"), 3000);
                    return;
                }
                // This reverses the JSON serialization done in upload; the map's url entry locates
                // the file in the temp cache.
                Map<String, Object> fileInfo = SerializationUtils.fromJsonString(cacheFile, Map.class);
                importTpl(fileInfo);
                break;
        }
    }

    /**
     * 根据url下载文件到本地，导入数据库
     *
     * @param fileInfo 上传文件信息
     */
    private void importTpl(Map<String, Object> fileInfo) {
        String tplType = (String) this.getView().getFormShowParameter().getCustomParam("TplType");
        // The TplType parameter must name a TplType constant, since valueOf throws otherwise;
        // every value except PrintTpl selects the library importer.
        boolean isPrintTpl = TplType.valueOf(tplType) == TplType.PrintTpl;
        AbstractImpExp impExpService;
        if (isPrintTpl) {
            impExpService = new PrintTplImpExp();
        } else {
            impExpService = new LibraryTplImpExp();
        }
        String url = (String) fileInfo.get("url");
        //处理上传附件
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try {
            // try-with-resources closes the stream after the import; an IOException from opening,
            // reading or closing is caught below.
            try (InputStream inputStream = cache.getInputStream(url)) {
                Map result = impExpService.doImport(inputStream);
                // The result must hold success and count as Integers; the message list is used
                // only when some templates fail.
                int success = (int) result.get("success");
                int count = (int) result.get("count");
                List errMsg = (List) result.get("message");
                Object isDuplicateNumber = result.get("isDuplicateNumber");
                String duplicateNumberMsg = "";
                // Only a String value of "true" adds the regenerated-number note.
                if (StringUtils.equals("true", (String) isDuplicateNumber)) {
                    duplicateNumberMsg = ResManager.loadKDString("由于存在编码重复的模板，导入后模板编码已重新生成。", "ImportPrintTplPlugin_4", PROJECT_NAME);
                }
                // For example, count 3 with success 3 shows the short message, while count 3 with
                // success 2 also lists the errors joined by newlines.
                if (success == count) {
                    String showMsg = ResManager.loadKDString("导入完成，共%1$s个模板，导入成功%2$s个。%3$s", "ImportPrintTplPlugin_0", PROJECT_NAME);
                    showMsg = String.format(showMsg, count, success, duplicateNumberMsg);
                    getView().showMessage(showMsg);
                    getView().close();
                } else {
                    String showMsg = ResManager.loadKDString("导入完成，共%1$s个模板，导入成功%2$s个。失败原因：\n%3$s", "ImportPrintTplPlugin_1", PROJECT_NAME);
                    showMsg = String.format(showMsg, count, success, StringUtils.join(errMsg.toArray(), "\n"));
                    showMsg += duplicateNumberMsg;
                    getView().showMessage(ResManager.loadKDString("温馨提示", "ImportPrintTplPlugin_2", PROJECT_NAME), showMsg, MessageTypes.Commit);
                    getView().close();
                }
            }
        } catch (IOException e) {
            // On an IOException the dialog stays open so the user can retry.
            logger.error(e);
            getView().showErrorNotification(e.getMessage());
        }
    }

    public void upload(UploadEvent event) {
        if (event == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！", "ImportPrintTplPlugin_3", "bos-print-business"));
            return;
        }
        // A null event or a null URL array means the upload failed, and the same error is shown in
        // both cases.
        Object[] args = event.getUrls();
        if (args == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！", "ImportPrintTplPlugin_3", "bos-print-business"));
            return;
        }
        // Only the first uploaded file is kept, and a later upload overwrites the cached entry.
        Object fileInfo = args[0];
        getPageCache().put(CACHE_FILE, SerializationUtils.toJsonString(fileInfo));
    }


    public void remove(UploadEvent event) {
        getPageCache().remove(CACHE_FILE);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
    }
}
