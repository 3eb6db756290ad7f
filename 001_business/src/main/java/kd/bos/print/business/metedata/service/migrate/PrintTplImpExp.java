/*
 * Exports and imports print templates between stored design metadata and XML objects. On export,
 * createTargetObj copies the template fields and pulls each referenced image into the resource
 * bytes. Separate locale entries are written by writeMetadataL as one UTF-8 XML file per locale.
 * On import (saveTpl) and deploy (deployFile), the template JSON is parsed and the bound entity is
 * checked. The resource bytes are then uploaded as new images, and a DesignMetadata built by
 * createDesignMetadata is saved together with its resources inside one transaction.
 * handleResources must run before that transaction, because it fills in the upload URLs that
 * saveTplResources then stores.
 */
package kd.bos.print.business.metedata.service.migrate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadataL;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.IPrintBaseXml;
import kd.bos.print.business.metedata.bean.PrintMetaLangXml;
import kd.bos.print.business.metedata.bean.PrintTplMetaXml;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Supplies the print-template specifics to AbstractImpExp: the service, base directory, XML
 * classes, table and entity names. It also overrides the save, deploy and per-locale export steps.
 */
public class PrintTplImpExp extends AbstractImpExp<PrintTplService, PrintTplMetaXml> {

    private Log log = LogFactory.getLog(PrintTplImpExp.class);
    /**
     * Created on the first getTplService call and reused for the life of this instance; code
     * should go through getTplService rather than read the field, which may still be null.
     */
    private PrintTplService tplService;

    private static final String TABLE_META_L = "t_svc_printmeta_l";
    private static final String METADATA_NAME = "bos_print_meta";


    @Override
    protected PrintTplService getTplService() {
        if (tplService == null) {
            tplService = new PrintTplService();
        }
        return tplService;
    }

    @Override
    protected String getBaseDir() {
        return "prt_metedata";
    }

    @Override
    protected Class<? extends IPrintBaseXml> getTargetClass() {
        return PrintTplMetaXml.class;
    }

    @Override
    protected Class<?> getLangTargetClass() {
        return PrintMetaLangXml.class;
    }

    @Override
    protected PrintTplMetaXml newInstance() {
        return new PrintTplMetaXml();
    }

    @Override
    protected PrintTplMetaXml createTargetObj(AbstractDesignMetadata metadata, List<TplResource> resources) {
        PrintTplMetaXml metaXml = new PrintTplMetaXml();
        metaXml.setId(metadata.getId());
        metaXml.setNumber(metadata.getNumber());
        // The export time in milliseconds becomes the modify version, which deployFile later
        // passes to checkModifyVersion to decide whether redeploying can be skipped.
        metaXml.setModifyVersion(System.currentTimeMillis());
        metaXml.setData(metadata.getData());
        metaXml.setIsv(metadata.getIsv());

        if (resources != null && resources.size() > 0) {
            for (TplResource resource : resources) {
                String url = resource.getUrl();
                if (StringUtils.isNotBlank(url)) {
                    try {
                        byte[] bytes = readFile(url);
                        resource.setData(bytes);
                    } catch (Exception e) {
                        log.error(e);
                        throw new KDBizException(ResManager.loadKDString("模板导出失败，图片资源获取失败。", "PrintTplImpExp_0", "bos-print-business"));
                    }
                }
            }
            metaXml.setResources(resources);
        }
        return metaXml;
    }

    @Override
    protected String getMetaTableName() {
        return TABLE_META_L;
    }

    @Override
    protected String getMetadataName() {
        return METADATA_NAME;
    }


    @Override
    public void deployFile(PrintTplMetaXml tplMeta) {

        String tplContent = tplMeta.getData();
        PrintMetadata metadata = PrintMetadataUtil.parseMetadata(tplContent);

        // The template's formId must match the number of an existing bos_entityobject record;
        // otherwise the deploy fails with error code "4" naming the template key.
        boolean isExist = QueryServiceHelper.exists("bos_entityobject", new QFilter[]{new QFilter("number", "=", metadata.getFormId())});
        if (!isExist) {
            String msg = ResManager.loadKDString("“%s”部署失败:打印模板绑定的主实体不存在，请检查。", "PrintTplImpExp_8", "bos-print-business");
            msg = String.format(msg, metadata.getKey());
            throw new KDBizException(new ErrorCode("4", msg));
        }

        // Whether this lookup returns a record decides, further down, between update and save for
        // the same template id.
        DynamicObject dynamicObjectById = loadSingleById(metadata.getId());

        // When checkModifyVersion reports true, nothing is uploaded or written; the method just
        // logs and returns.
        if (checkModifyVersion(dynamicObjectById, tplMeta.getModifyVersion())) {
            log.info(String.format(ResManager.loadKDString("模板版本未发生变化，number=%s", "PrintTplImpExp_9", "bos-print-business"), tplMeta.getNumber()));
            return;
        }


        if (checkNumberExist(metadata.getId(), metadata.getKey())) {
            throw new KDBizException(ResManager.loadKDString("模板编码已存在，请重新输入。", "NumberCheckUtils_3", "bos-print-business"));
        }


        // Every failure below is rethrown as a KDBizException with code "4" and the template key.
        // Business messages are kept, while any other exception is replaced by a generic "see the
        // log" text.
        try {
            List<TplResource> resources = tplMeta.getResources();
            handleResources(metadata, resources);

            long creator = RequestContext.get().getCurrUserId();
            long orgId = RequestContext.get().getOrgId();

            if (StringUtils.isBlank(tplMeta.getIsv())) {
                throw new KDBizException(ResManager.loadKDString("开发商标识不存在。", "NumberCheckUtils_4", "bos-print-business"));
            }
            DesignMetadata dMetadata = createDesignMetadata(tplMeta, metadata, creator, orgId);
            // Type "0" marks a non-preset template; saveTpl refuses to import over records whose
            // tpltype is "1".
            dMetadata.setTplType("0");
            // TX.required joins or opens a transaction. On any exception it is marked for rollback
            // and rethrown, and close in finally ends it in both cases.
            TXHandle tx = TX.required();
            try {
                if (dynamicObjectById != null) {
                    getTplService().update(dMetadata);
                } else {
                    getTplService().save(dMetadata);
                }

                if (resources != null && resources.size() > 0) {
                    // The resources are stamped again with the id of the saved metadata before
                    // saveTplResources stores them.
                    resources.forEach(resource -> resource.setPrinttplid(dMetadata.getId()));
                    printBusinessService.saveTplResources(dMetadata.getId(), resources);
                }
            } catch (Exception e) {
                tx.markRollback();
                throw e;
            } finally {
                tx.close();
            }
        } catch (Exception e) {
            log.error("模版：" + metadata.getKey() + "部署失败", e);
            String msg = ResManager.loadKDString("“%1$s”部署失败:%2$s", "PrintTplImpExp_10", "bos-print-business");
            if (e instanceof KDBizException) {
                msg = String.format(msg, metadata.getKey(), e.getMessage());
            } else {
                msg = String.format(msg, metadata.getKey(), ResManager.loadKDString("具体原因请查看日志。", "PrintTplImpExp_3", "bos-print-business"));
            }
            throw new KDBizException(new ErrorCode("4", msg));
        }


    }


    @Override
    protected void saveTpl(Map<String, Object> res, PrintTplMetaXml tplMeta) {
        String tplContent = tplMeta.getData();
        // A template with no data is treated as carrying only language entries. They are saved
        // with a null template id, and no entity check or upload takes place.
        if (StringUtils.isBlank(tplContent)) {
            saveTplMetaL(null, tplMeta.getMetaLangList());
            return;
        }
        PrintMetadata metadata = PrintMetadataUtil.parseMetadata(tplContent);
        boolean isExist = QueryServiceHelper.exists("bos_entityobject", new QFilter[]{new QFilter("number", "=", metadata.getFormId())});
        if (!isExist) {
            String msg = ResManager.loadKDString("“%s”导入失败:打印模板绑定的主实体不存在，请检查。", "PrintTplImpExp_1", "bos-print-business");
            msg = String.format(msg, metadata.getKey());
            throw new KDBizException(new ErrorCode("4", msg));
        }

        //系统预置模板不允许导入
        QFilter qFilter = new QFilter("id", "=", metadata.getId());
        qFilter.and("tpltype", "=", "1");
        // Only a record with this id and tpltype "1" blocks the import; a non-preset template with
        // the same id is allowed through and overwritten by saveOrUpdate.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(METADATA_NAME, "id", new QFilter[]{qFilter});
        if (dynamicObject != null) {
            throw new KDBizException(ResManager.loadKDString("系统预置模板不支持导入。", "AbstractTplService_0", "bos-print-business"));
        }

        try {
            List<TplResource> resources = tplMeta.getResources();
            handleResources(metadata, resources);

            long creator = RequestContext.get().getCurrUserId();
            long orgId = RequestContext.get().getOrgId();

            DesignMetadata dMetadata = createDesignMetadata(tplMeta, metadata, creator, orgId);

            TXHandle tx = TX.required();
            try {

                // beforeImport runs on the metadata before saveOrUpdate and inside the same
                // transaction, so a failure in either one rolls back both.
                getTplService().beforeImport(dMetadata);
                getTplService().saveOrUpdate(dMetadata);

                //重复编码校验
                checkDuplicateNumber(res, metadata, dMetadata);

                if (resources != null && resources.size() > 0) {
                    resources.forEach(resource -> resource.setPrinttplid(dMetadata.getId()));
                    printBusinessService.saveTplResources(dMetadata.getId(), resources);
                }
                // The language entries are saved last, under the id the template ended up with, so
                // they roll back together with the template if any step fails.
                saveTplMetaL(dMetadata.getId(), tplMeta.getMetaLangList());
            } catch (Exception e) {
                tx.markRollback();
                throw e;
            } finally {
                tx.close();
            }

            //处理日志
            String description = String.format("编码%s，", dMetadata.getNumber());
            PrintOpLogUtils.addLog("cts", "bos_manageprinttpl", description, PrintOpLogMsgEnum.TPL_IMPORT);
        } catch (Exception e) {
            // Logged at warn level here, whereas deployFile logs its failures at error level.
            log.warn("模版：" + metadata.getKey() + "导入失败", e);
            String msg = ResManager.loadKDString("“%1$s”导入失败:%2$s", "PrintTplImpExp_7", "bos-print-business");
            if (e instanceof KDBizException) {
                msg = String.format(msg, metadata.getKey(), e.getMessage());
            } else {
                msg = String.format(msg, metadata.getKey(), ResManager.loadKDString("具体原因请查看日志。", "PrintTplImpExp_3", "bos-print-business"));
            }
            throw new KDBizException(new ErrorCode("4", msg));
        }
    }


    /**
     * Builds the record to persist: id and masterid both take the template id, number takes the
     * template key, and the current user is both creator and modifier. Type is "B", status is "C"
     * and enable is "1". The modify version comes from the imported XML rather than the clock.
     */
    private DesignMetadata createDesignMetadata(PrintTplMetaXml tplMeta, PrintMetadata metadata, long creator, long orgId) {
        DesignMetadata dMetadata = new DesignMetadata();
        dMetadata.setFormId(metadata.getFormId());
        dMetadata.setType("B");
        dMetadata.setBizappid(metadata.getBizappId());
        dMetadata.setOrg(orgId);
        dMetadata.setlName(LocaleString.fromMap(metadata.getName()));

        dMetadata.setId(metadata.getId());
        dMetadata.setMasterid(metadata.getId());
        dMetadata.setNumber(metadata.getKey());
        dMetadata.setName(metadata.getName().getLocaleValue());
        dMetadata.setlName(LocaleString.fromMap(metadata.getName()));
        dMetadata.setCreator(creator);
        dMetadata.setModifier(creator);
        dMetadata.setCreatetime(new Date());
        dMetadata.setModifytime(new Date());

        // The parsed PrintMetadata is serialised back to JSON rather than copied from the original
        // text.
        dMetadata.setData(SerializationUtils.toJsonString(metadata));
        dMetadata.setStatus("C");
        dMetadata.setEnable("1");

        dMetadata.setVersion(metadata.getVersion());
        dMetadata.setModifyVersion(tplMeta.getModifyVersion());

        dMetadata.setIsv(tplMeta.getIsv());
        return dMetadata;
    }

    /**
     * dMetadata's number started out as metadata.getKey(), so the flag is set only when a call
     * made in between (beforeImport or saveOrUpdate) changed it.
     */
    private void checkDuplicateNumber(Map<String, Object> res, PrintMetadata metadata, DesignMetadata dMetadata) {
        if (!StringUtils.equals(metadata.getKey(), dMetadata.getNumber())) {
            res.put("isDuplicateNumber", "true");
        }
    }

    @Override
    public void saveTpl(PrintTplMetaXml tplMeta) {
        // Capacity 1 fits the single "isDuplicateNumber" flag this map can receive; the map is
        // discarded after the call.
        Map<String, Object> res = new HashMap<>(1);
        saveTpl(res, tplMeta);
    }


    /**
     * Uploads each resource's bytes as a new image and replaces its URL with the upload result.
     * Each resource is also stamped with the template id, inner power scope and type "0". The
     * upload path is /tenant/account/printtpl/yearMonth/userOpenId/randomUUID.suffix.
     */
    private void handleResources(PrintMetadata metadata, List<TplResource> resources) {

        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        String userId = RequestContext.get().getUserOpenId();

        if (resources != null && resources.size() > 0) {
            for (Iterator<TplResource> it = resources.iterator(); it.hasNext(); ) {
                TplResource resource = it.next();
                resource.setPrinttplid(metadata.getId());
                resource.setPowerscope(ResPowerScope.POWER_INNER.getCode());
                resource.setType("0");
                // A resource without bytes stops the whole loop; resources earlier in the list
                // have already been uploaded by then.
                if (resource.getData() == null) {
                    throw new KDBizException(ResManager.loadKDString("模板资源文件不存在，请检查。", "PrintTplImpExp_2", "bos-print-business"));
                }
                String fileName = resource.getFilename();
                // The suffix is whatever follows the last dot, so "logo.png" gives "png". A name
                // without a dot, such as "logo", gives index -1, and the whole name is used as the
                // suffix: "uuid.logo".
                int lastIndexOf = fileName.lastIndexOf('.');
                String fileNameSuffix = fileName.substring(lastIndexOf + 1);
                String format = "/%s/%s/%s/%s/%s/%s";
                String imgPath = String.format(format, tenantId, accountId
                        , "printtpl"
                        , getDateStr()
                        , userId
                        , UUID.randomUUID() + "." + fileNameSuffix);
                // The try-with-resources closes the byte stream even when the upload throws.
                try (ByteArrayInputStream srcPicStream = new ByteArrayInputStream(resource.getData())) {
                    FileItemExt newItem = new FileItemExt(fileName, imgPath, srcPicStream);
                    newItem.setSource(FileSource.PRINT_TPL_RESOURCE);
                    String uploadUrl = FileServiceFactory.getImageFileService().upload(newItem);
                    resource.setUrl(uploadUrl);
                } catch (Exception e) {
                    log.error(e);
                    // The wrapper is not a KDBizException, so the callers report this case with
                    // the generic "see the log" message instead of the upload error.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * A new formatter is built on each call, and it yields year and month as six digits (yyyyMM),
     * used as one folder level in the image path.
     */
    private String getDateStr() {
        Calendar cale = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
        return sf.format(cale.getTime());
    }

    /**
     * Reads the image stream in 4096-byte chunks until read returns -1, then returns all the bytes
     * collected; both streams are closed on return or on error.
     */
    private byte[] readFile(String url) throws Exception {
        try (InputStream inputStream = FileServiceFactory.getImageFileService().getInputStream(url)) {
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int n = 0;
                while (-1 != (n = inputStream.read(buffer))) {
                    output.write(buffer, 0, n);
                }
                return output.toByteArray();
            }
        }
    }


    @Override
    protected void writeMetadataL(String localPath, PrintMetadata metadata, AbstractDesignMetadataL metadataL) throws IOException, JAXBException {
        String lang;
        // Entries with a blank locale id are skipped, and no file is written for them.
        if (StringUtils.isNotBlank(lang = metadataL.getLocaleId())) {
            // The file name joins the key, locale and extension: key "sale_tpl" with locale
            // "zh_CN" gives "sale_tpl.zh_CN.prtx" inside localPath.
            String filePath = localPath + File.separator + metadata.getKey() + "." + lang + ".prtx";
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                try (OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
                    PrintMetaLangXml metaLangXml = new PrintMetaLangXml();
                    metaLangXml.setId(metadata.getId());
                    metaLangXml.setNumber(metadata.getKey());
                    metaLangXml.setName(metadataL.getName());
                    metaLangXml.setLocalId(lang);
                    metaLangXml.setData(metadataL.getData());

                    // A new JAXBContext is created for every locale written.
                    JAXBContext cont = JAXBContext.newInstance(PrintMetaLangXml.class);
                    Marshaller marshaller = cont.createMarshaller();
                    marshaller.marshal(metaLangXml, osw);
                    // Flushing the UTF-8 writer pushes the marshalled XML into the file stream
                    // before both streams are closed.
                    osw.flush();
                }
            }
        }
    }
}
