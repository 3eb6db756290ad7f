/*
 * Edits one bos_prt_font record whose font file comes through the "attachmentpanel" upload
 * control. An upload is parsed as a TrueType font, and a name already used by the tenant or by a
 * source "1" record is rejected. A valid upload fills in name, alias and number, and its info is
 * stored in the page cache under "fontinfo". On save or submit, that cached info becomes a
 * TplResource saved under a resource id (rcid), with the font id as its printtplid. After a
 * successful submit, an empty resource url is filled in from the attachment, and delete, submit
 * and unsubmit all clear the tenant's font cache.
 */
package kd.bos.print.business.designer.plugin;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.control.PrintControlUtils;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * <h2>打印字体插件</h2> 用于添加自定义字体
 */
public class PrtFontPlugin extends AbstractBillPlugIn implements UploadListener {

    private static final Log log = LogFactory.getLog(PrtFontPlugin.class);
    /**
     * One service instance is shared by every plugin instance for file and resource work.
     */
    private static BosPrintBusinessServiceImpl printBusinessService = new BosPrintBusinessServiceImpl();
    private static final String PROJECT_NAME = "bos-print-business";
    private static final String CACHE_FONT_INFO = "fontinfo";

    @Override
    public void registerListener(EventObject event) {
        // Registering here makes upload and remove on the attachment panel call back into this
        // plugin.
        AttachmentPanel dbspanel = getView().getControl("attachmentpanel");
        dbspanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // The tenant id is set after binding and the model is then marked unchanged, so this
        // automatic value alone never counts as an unsaved edit.
        getModel().setValue("tenantid", RequestContext.get().getTenantId());
        getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Failed operations and operations without a result skip all follow-up, so no file is
        // deleted and no cache is cleared.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        if ("delete".equals(operateKey)) {
            //删除文件资源
            DynamicObject obj = this.getModel().getDataEntity();
            // The record's resource id (rcid) is passed to deleteFile.
            long rcId = Long.parseLong(obj.getString("rcid"));
            printBusinessService.deleteFile(rcId);
            //清除缓存
            notifyFontChange();
        } else if ("submit".equals(operateKey)) {
            String rcIdValue = (String) this.getModel().getValue("rcid");
            // The url is copied from the first attachment's relativeUrl only when the record
            // already has an rcid and the stored resource has a blank url.
            if (rcIdValue != null) {
                long rcId = Long.parseLong(rcIdValue);
                Map<String, Object> fileInfo = printBusinessService.getFileInfo(rcId);
                String url = (String) fileInfo.get("url");
                if (StringUtils.isBlank(url)) {
                    AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanel");
                    List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
                    Map<String, Object> attachment;
                    if (attachmentData != null && attachmentData.size() > 0) {
                        attachment = attachmentData.get(0);
                        if (attachment != null) {
                            String attUrl = (String) attachment.get("relativeUrl");
                            String update = "update t_svc_printresource set furl=? where fid=?";
                            SqlParameter[] params = new SqlParameter[2];
                            params[0] = new SqlParameter(":furl", java.sql.Types.VARCHAR, attUrl);
                            params[1] = new SqlParameter(":fid", java.sql.Types.BIGINT, rcIdValue);
                            // TX.required runs the update inside a transaction. The finally block
                            // closes the handle whether or not the update threw, and a close
                            // failure after an update failure is added to the first error as
                            // suppressed.
                            TXHandle tx = TX.required();
                            Throwable primaryError = null;

                            try {
                                DB.execute(DBRoute.basedata, update, params);
                            } catch (Throwable executeError) {
                                primaryError = executeError;
                                throw executeError;
                            } finally {
                                if (tx != null) {
                                    if (primaryError != null) {
                                        try {
                                            tx.close();
                                        } catch (Throwable closeError) {
                                            primaryError.addSuppressed(closeError);
                                        }
                                    } else {
                                        tx.close();
                                    }
                                }

                            }
                        }
                    }
                }
            }

            // Cache invalidation runs after every successful submit, whether or not the url was
            // patched.
            notifyFontChange();
        } else if ("unsubmit".equals(operateKey)) {
            notifyFontChange();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            String cacheFile = this.getPageCache().get("fontinfo");
            // Save and submit are cancelled with an error until at least one attachment is
            // present, and, when no upload was accepted in this page session, the record has its
            // resource already.
            if (!isUploadFontFile() || StringUtils.isBlank(cacheFile) && StringUtils.isBlank(this.getModel().getValue("rcid"))) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("请先上传附件。", "PrtFontPlugin_2", PROJECT_NAME, new Object[0]));
                return;
            }
            // Without upload info in the page cache, i.e. when no upload was accepted in this page
            // session, the operation goes ahead without creating a resource.
            if (StringUtils.isBlank(cacheFile)) {
                return;
            }
            Map<String, Object> fileInfo = SerializationUtils.fromJsonString(cacheFile, Map.class);
            String source = (String) this.getModel().getValue("source");
            long pkId = (Long) this.getModel().getValue("id");
            // A new record still has id 0, so an id is drawn now from the t_svc_prtfont sequence,
            // because the resource's printtplid needs it before the record is saved; billno gets
            // the same value.
            if (pkId == 0L) {
                pkId = DB.genLongId("t_svc_prtfont");
                this.getModel().setValue("id", pkId);
            }
            this.getModel().setValue("billno", pkId);

            Object rcIdStr = this.getModel().getValue("rcid");
            long rcId;
            // A blank rcid gets a newly generated id; otherwise the existing id is reused.
            if (StringUtils.isBlank(rcIdStr)) {
                rcId = DB.genLongId("t_svc_printresource");
            } else {
                rcId = Long.parseLong((String) rcIdStr);
            }
            boolean exists = QueryServiceHelper.exists("bos_print_resource", rcId);
            // The resource is built only when no bos_print_resource row with this id exists, so
            // repeated saves of one upload write it once.
            if (!exists) {
                InputStream inputStream = null;
                try {
                    String name = (String) fileInfo.get("name");
                    String path = (String) fileInfo.get("url");
                    // A missing or non-Integer size, like any other failure in this block, is
                    // caught below and cancels the operation with the save-failed message.
                    int fileSize = (int) fileInfo.get("size");

                    TplResource resource = new TplResource();
                    //使用自定义rcid
                    resource.setRcId(rcId);

                    TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                    inputStream = cache.getInputStream(path);
                    // Source "1" stores the whole file as resource data with a single-space url;
                    // any other source stores no data and an empty url here.
                    if ("1".equals(source)) {
                        byte[] bytes = readBytes(inputStream);
                        resource.setData(bytes);
                        resource.setUrl(" ");
                    } else {
                        resource.setUrl("");
                        resource.setData(null);
                    }

                    resource.setFilename(name);
                    resource.setPowerscope(ResPowerScope.POWER_TENANT.getCode());
                    resource.setType("3");
                    // The file type is the text after the last dot, e.g. "simsun.ttf" gives "ttf";
                    // a name with no dot gives the whole name, since lastIndexOf returns -1.
                    resource.setFiletype(name.substring(name.lastIndexOf('.') + 1));
                    resource.setPrinttplid(String.valueOf(pkId));
                    resource.setCreatorid(RequestContext.get().getCurrUserId());
                    resource.setCreatetime(new Date());
                    resource.setFilesize(fileSize);

                    // rcid is written back before saving so the record refers to the resource just
                    // built.
                    this.getModel().setValue("rcid", rcId);

                    printBusinessService.saveTplResources(String.valueOf(pkId), Collections.singletonList(resource));
                } catch (Exception e) {
                    args.setCancel(true);
                    args.setCancelMessage(ResManager.loadKDString("字体保存失败。", "PrtFontPlugin_0", PROJECT_NAME, new Object[0]));
                } finally {
                    // The stream is closed here on both success and failure; a close error is only
                    // logged.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            log.error(e);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void upload(UploadEvent evt) {
        evt.getSource();
        Object[] urls = evt.getUrls();
        // Only the first uploaded file is used, and its map must carry a url.
        Map<String, Object> fileInfo = (Map<String, Object>) urls[0];
        String url = (String) fileInfo.get("url");

        //读取dbsfile文件
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try (InputStream inputStream = cache.getInputStream(url)) {
            //读取字体
            Font font = Font.createFont(Font.TRUETYPE_FONT, inputStream);
            // The simplified-Chinese font name becomes name and alias, and the English name
            // becomes number.
            String fontName = font.getFontName(Locale.SIMPLIFIED_CHINESE);
            String fontCode = font.getFontName(Locale.ENGLISH);

            QFilter[] qFilters = new QFilter[2];
            qFilters[0] = new QFilter("name", "=", fontName);
            // A duplicate is a row with the same name that either belongs to this tenant or has
            // source "1".
            qFilters[1] = new QFilter("tenantid", "=", RequestContext.get().getTenantId()).or(new QFilter("source", "=", "1"));
            boolean exists = QueryServiceHelper.exists("bos_prt_font", qFilters);
            // On a duplicate the form fields are left unchanged and only an error is shown.
            if (exists) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前字体已经上传，请勿重复上传。",
                        "PrtFontPlugin_3", PROJECT_NAME, new Object[0]));
                return;
            }

            this.getModel().setValue("name", fontName);
            this.getModel().setValue("alias", fontName);
            this.getModel().setValue("number", fontCode);

            //缓存附件信息
            this.getPageCache().put(CACHE_FONT_INFO, SerializeUtils.toJsonString(fileInfo));
        } catch (Exception e) {
            log.error(e);
            this.getView().showErrorNotification(e.getMessage());
        }
    }

    @Override
    public void remove(UploadEvent evt) {
        // rcid is read before the field is cleared, and the referenced file is deleted only when
        // an rcid was set.
        DynamicObject obj = this.getModel().getDataEntity();
        String rcId = obj.getString("rcid");
        this.getModel().setValue("name", "");
        this.getModel().setValue("billno", "");
        this.getModel().setValue("rcid", "");
        if (StringUtils.isNotBlank(rcId)) {
            printBusinessService.deleteFile(Long.parseLong(rcId));
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; the caller owns and closes the
     * stream.
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    /**
     * Returns true when the panel holds at least one attachment; null data counts as none.
     */
    private boolean isUploadFontFile() {
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanel");
        List<Map<String, Object>> data = attachmentPanel.getAttachmentData();
        if (data == null || data.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Same invalidation as the list plugin: drops this tenant's entry from FontCacheGroup, then
     * clears PrintControlUtils' cache.
     */
    private void notifyFontChange() {
        String cacheKey = RequestContext.get().getTenantId();
        getFontCache().remove(cacheKey);
        PrintControlUtils.removeCache();
    }

    /**
     * Builds the account-scoped FontCacheGroup local cache on each call, with timeout 1800 and max
     * memory size 1000.
     */
    private static LocalMemoryCache getFontCache() {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(1800);
        info.setMaxMemSize(1000);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(),
            "FontCacheGroup", info);
    }

}
