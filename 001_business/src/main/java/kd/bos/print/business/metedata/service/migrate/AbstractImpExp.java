/*
 * Shared logic for importing and exporting print templates as zip archives. Subclasses supply the
 * template service, the folder name, the JAXB classes and the save, deploy and language-writing
 * steps. Export writes each template as a .prt XML file plus its language files into a unique
 * working folder under the user's home directory, zips the folder with TplFileUtil, and stores the
 * zip as a temporary file registered as a print task result. It then returns a download URL and
 * deletes the working folder. Import walks the zip entries: .xml entries are parsed and saved
 * immediately, while .prt and .prtx entries are grouped by template number and saved together at
 * the end. The import result map reports count, success and message.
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.FileStorageType;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadataL;
import kd.bos.print.business.metedata.bean.IPrintBaseXml;
import kd.bos.print.business.metedata.bean.PrintMetaLangXml;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.TplFileUtil;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.svc.util.print.PrintFileUtil;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.svc.util.print.UpdateLocalNameUtil;
import kd.bos.url.UrlService;

public abstract class AbstractImpExp<T extends AbstractTplService, C> {
    private static Log log = LogFactory.getLog(AbstractImpExp.class);
    protected static final String PROJECT_NAME = "bos-print-business";
    protected BosPrintBusinessServiceImpl printBusinessService = new BosPrintBusinessServiceImpl();
    /**
     * Root for export working folders; the static block normalizes it once when the class loads.
     */
    protected static String WORK_DIR = System.getProperty("user.home") + File.separator + "PRINTDOWNLOAD";

    static {
        WORK_DIR = PrintFileUtil.normalize(WORK_DIR);
    }

    protected abstract T getTplService();

    protected abstract String getBaseDir();

    protected abstract Class<? extends IPrintBaseXml> getTargetClass();

    protected abstract Class<?> getLangTargetClass();

    protected abstract C createTargetObj(AbstractDesignMetadata tplObj, List<TplResource> resources);

    protected abstract IPrintBaseXml newInstance();

    protected final DynamicObject loadSingleById(String id) {
        // Only id, number and modifyversion are read, which is all the version and number checks
        // need.
        return BusinessDataServiceHelper.loadSingleFromCache(getMetadataName(), "id,number,modifyversion", new QFilter("id", "=", id).toArray());
    }

    protected boolean checkModifyVersion(DynamicObject dynamicObjectById, long timestamp) {
        // Optimistic version check: true only when the record exists and its stored modifyversion
        // equals the caller's timestamp.
        return dynamicObjectById != null && timestamp == dynamicObjectById.getLong("modifyversion");
    }

    protected boolean checkNumberExist(String id, String number) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(getMetadataName(),
                "id,number", new QFilter("number", "=", number).toArray());
        // True when the number is already used by a record with a different id; finding the same
        // id means the number belongs to the record being saved.
        return dynamicObject != null && !id.equals(dynamicObject.getString("id"));
    }

    public abstract void deployFile(C tplMeta);

    public abstract void saveTpl(C tplMeta);

    /**
     * for print tpl
     */
    protected void saveTpl(Map<String, Object> res, C tplMeta) {
    }

    protected void saveTplMetaL(String tplId, List<PrintMetaLangXml> metaLangList) {
        if (metaLangList == null) {
            return;
        }
        // Entries are keyed by local id, so a later entry for the same locale overwrites an
        // earlier one.
        Map<String, String> localName = new HashMap<>(8);
        Map<String, String> localValue = new HashMap<>(8);
        String id = null;
        for (PrintMetaLangXml langXml : metaLangList) {
            id = langXml.getId();
            localName.put(langXml.getLocalId(), langXml.getName());
            localValue.put(langXml.getLocalId(), langXml.getData());
        }

        // The id of the last language entry is only a fallback for when no template id is passed.
        id = StringUtils.isNotBlank(tplId) ? tplId : id;
        if (id != null) {
            UpdateLocalNameUtil.updateLocaleData(id, java.sql.Types.VARCHAR, localName, localValue,
                    getMetaTableName());
        }

    }

    public void saveTplMeteL(PrintMetaLangXml metaLangXml) {
        if (metaLangXml == null) {
            return;
        }
        // Single-locale form: the name and data of one language entry are written under its own
        // local id.
        UpdateLocalNameUtil.updateLocaleData(metaLangXml.getId(), java.sql.Types.VARCHAR,
                Collections.singletonMap(metaLangXml.getLocalId(), metaLangXml.getName()),
                Collections.singletonMap(metaLangXml.getLocalId(), metaLangXml.getData()),
                getMetaTableName());
    }

    protected abstract String getMetaTableName();

    protected abstract String getMetadataName();

    public Map<String, Object> doImport(InputStream inputStream) {
        Map<String, Object> result = new HashMap<>();
        int count = 0;
        int successCount = 0;
        List errMsg = new ArrayList<>();
        Map<String, IPrintBaseXml> xmlListMap = new HashMap<>(10);
        ZipEntry zipEntry = null;
        try (ZipInputStream zipIn = new ZipInputStream(inputStream)) {
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String fileName = zipEntry.getName();
                // The total counts .xml, .dym and .prt files; a .dymx is added here and subtracted
                // below, so it nets zero, and .prtx language files are never counted.
                if (fileName.endsWith("xml") || fileName.endsWith("dym") || fileName.endsWith("dymx") || fileName.endsWith("prt")) {
                    count++;
                }
                if (fileName.endsWith("xml")) {
                    try {
                        JAXBContext cont = JAXBContext.newInstance(getTargetClass());
                        XMLInputFactory xif = XMLInputFactory.newInstance();
                        // External entities and DTDs are switched off before parsing entry
                        // content.
                        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                        Unmarshaller unmarshaller = cont.createUnmarshaller();
                        try (ByteArrayOutputStream output = new ByteArrayOutputStream(32)) {
                            byte[] buffer = new byte[4096];
                            int n;
                            // read returns -1 at the end of the current entry, not of the archive,
                            // so this copies one entry and leaves the stream positioned for
                            // getNextEntry.
                            while ((n = zipIn.read(buffer)) != -1) {
                                output.write(buffer, 0, n);
                            }
                            C metaXml = (C) unmarshaller.unmarshal(xif.createXMLStreamReader(new ByteArrayInputStream(output.toByteArray())));
                            // PrintTplImpExp takes the overload that can write into the result
                            // map; other subclasses use the single-argument save.
                            if (this instanceof PrintTplImpExp) {
                                saveTpl(result, metaXml);
                            } else {
                                saveTpl(metaXml);
                            }
                        }
                        successCount++;
                    } catch (Exception e) {
                        log.error(e);
                        errMsg.add(e.getMessage());
                    }
                } else if (fileName.endsWith("dym") || fileName.endsWith("dymx")) {
                    if (fileName.endsWith("dymx")) {
                        count--;
                    }
                    // The legacy-template message is added only once, however many .dym or .dymx
                    // files the archive holds.
                    if(!errMsg.contains(ResManager.loadKDString("旧模版不支持导入。", "PrintTplImpExp_5", PROJECT_NAME)))
                        errMsg.add(ResManager.loadKDString("旧模版不支持导入。", "PrintTplImpExp_5", PROJECT_NAME));
                } else if (fileName.endsWith("prt")) {
                    // .prt and .prtx entries are only collected here, because a language file can
                    // come before or after its template in the archive.
                    collectXmlObj(zipIn, getTargetClass(), xmlListMap, errMsg);
                } else if (fileName.endsWith("prtx")) {
                    collectXmlObj(zipIn, getLangTargetClass(), xmlListMap, errMsg);
                }
            }

            // Collected templates are saved after the whole archive has been read, each with the
            // language entries gathered for it.
            if (xmlListMap.size() > 0) {
                successCount += saveTplWithLang(xmlListMap, result, errMsg);
            }
        } catch (Exception e) {
            // A failure while reading the archive stops the loop; counts gathered so far are still
            // returned, together with a generic pointer to the log.
            log.error(e);
            String msg = ResManager.loadKDString("具体原因请查看日志。", "PrintTplImpExp_3", PROJECT_NAME);
            errMsg.add(msg);
        }
        result.put("count", count);
        result.put("success", successCount);
        result.put("message", errMsg);
        return result;
    }

    private int saveTplWithLang(Map<String, IPrintBaseXml> xmlListMap, Map<String, Object> result, List errMsg) {
        if (CollectionUtils.isEmpty(xmlListMap)) {
            return 0;
        }

        int successCount = 0;
        for (Map.Entry<String, IPrintBaseXml> entry : xmlListMap.entrySet()) {
            // Each template is saved on its own, so one failure adds its message and the remaining
            // templates are still attempted.
            try {
                saveTpl(result, (C) entry.getValue());
                successCount++;
            } catch (Exception e) {
                errMsg.add(e.getMessage());
            }
        }

        return successCount;
    }

    private void collectXmlObj(ZipInputStream zipIn, Class<?> targetClass, Map<String, IPrintBaseXml> xmlListMap,
                               List errMsg) {
        Object xml = null;
        try {
            JAXBContext cont = JAXBContext.newInstance(targetClass);
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            Unmarshaller unmarshaller = cont.createUnmarshaller();
            try (ByteArrayOutputStream output = new ByteArrayOutputStream(32)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = zipIn.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                }
                xml = unmarshaller.unmarshal(xif.createXMLStreamReader(new ByteArrayInputStream(output.toByteArray())));
            }
        } catch (Exception e) {
            log.error(e);
            errMsg.add(e.getMessage());
        }

        if (xml == null) {
            return;
        }

        if (xml instanceof PrintMetaLangXml) {
            PrintMetaLangXml langXml = (PrintMetaLangXml) xml;
            IPrintBaseXml baseXml;
            // A language file for a number not seen yet creates an empty placeholder under that
            // number, and the template adopts the placeholder's list when it arrives later.
            if ((baseXml = xmlListMap.get(langXml.getNumber())) == null) {
                baseXml = newInstance();
                xmlListMap.put(langXml.getNumber(), baseXml);
            }

            baseXml.getMetaLangList().add(langXml);
        } else {
            IPrintBaseXml curXml = (IPrintBaseXml) xml;
            String number;
            IPrintBaseXml baseXml;
            // If a placeholder already exists for this number, the template takes over the
            // language list collected so far before replacing the placeholder in the map.
            if (StringUtils.isNotBlank(number = curXml.getNumber())) {
                if ((baseXml = xmlListMap.get(number)) != null) {
                    curXml.setMetaLangList(baseXml.getMetaLangList());
                }
            }

            xmlListMap.put(number, curXml);
        }
    }

    public String doExport(List<String> tplIdList, int millis) throws Exception {
        InputStream in = null;
        // A timestamp plus a random UUID keeps concurrent exports from sharing a working folder.
        String curDir = System.currentTimeMillis() + "_" + UUID.randomUUID();
        String curWorkPath = WORK_DIR + File.separator + curDir;
        String localPath = curWorkPath + File.separator + getBaseDir();
        File file = new File(localPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            for (String tplId : tplIdList) {
                // Failures are handled per template: a broken template is logged and left out, and
                // the archive holds the rest.
                try {
                    AbstractDesignMetadata tplObj = getTplService().getDesignMeta(tplId);
                    String metaData = tplObj.getData();
                    PrintMetadata metadata = PrintMetadataUtil.parseMetadata(metaData);
                    List<TplResource> resources = new ArrayList<>(10);
                    // Image resources referenced by fixed ids are looked up so their file
                    // information travels inside the exported XML.
                    List<Long> sourceIds = scanResourceIds(tplObj, metadata);
                    if (!sourceIds.isEmpty()) {
                        resources = BosPrintBusinessServiceImpl.getFileListInfo(sourceIds);
                    }
                    // Each template is written as "<metadata key>.prt", the same suffix that
                    // doImport collects.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(
                            localPath + File.separator + metadata.getKey() + ".prt");
                         OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8)) {
                        C metaXml = createTargetObj(tplObj, resources);
                        JAXBContext cont = JAXBContext.newInstance(metaXml.getClass());
                        Marshaller marshaller = cont.createMarshaller();
                        marshaller.marshal(metaXml, outputStreamWriter);
                        outputStreamWriter.flush();
                    }

                    // Each language variant is written by the subclass into the same folder, so
                    // the variants are zipped together with their template.
                    Object[] designMetaL = getTplService().getDesignMetaL(tplId);
                    if (designMetaL != null && designMetaL.length > 0) {
                        for (Object metaL : designMetaL) {
                            AbstractDesignMetadataL metadataL = (AbstractDesignMetadataL) metaL;
                            writeMetadataL(localPath, metadata, metadataL);
                        }
                    }
				} catch (Exception e) {
					log.error(e);
				}
			}
			String zipName = getBaseDir() + ".zip";
			// The zip is created in curWorkPath, one level above localPath, so deleting
			// curWorkPath also removes it.
			String zipPath = TplFileUtil.zipFiles(zipName, localPath);
			Path downloadPath = Paths.get(zipPath);
			in = Files.newInputStream(downloadPath);
			// The zip is copied into temporary storage before the finally block deletes the
			// working folder.
			return getDownLoadUrl(in, zipName);
		} catch (Exception e) {
			log.error(e);
			throw new KDBizException(ResManager.loadKDString("模板导出失败", "AbstractImpExp_0", "bos-print-business"));
		} finally {
			if (in != null) {
				in.close();
			}
			// 删除临时文件
			TplFileUtil.deleteFiles(new File(curWorkPath));
		}
	}

	private String getDownLoadUrl(InputStream in, String zipName) {
		PrtTaskResult taskResult = new PrtTaskResult();
		// The task id comes from the id generator for t_svc_printresult and is also the lookup key
		// used below.
		String taskId = String.valueOf(DB.genLongId("t_svc_printresult"));
		taskResult.setTaskId(taskId);
		taskResult.setDiskType(FileStorageType.TEMP_FILE.getCode());
		taskResult.setUserId(RequestContext.get().getUserId());
		taskResult.setTaskName("print export tpl");

		// The file is kept in temporary storage only for the TEMP_FILE timeout.
		String path = PrintFileUtil.saveInputStream2TempFile(zipName, in, FileStorageType.TEMP_FILE.getTimeout());

		PrtTaskResult.Attach attach = new PrtTaskResult.Attach();
		attach.setFileName(zipName);
		attach.setFilePath(path);
		taskResult.addAttach(attach);
		PrtTaskResultServiceHelper.savePrtResult(taskResult);
		// The result is read back because the attachment id is assigned when the result is saved.
		PrtTaskResult prtResult = PrtTaskResultServiceHelper.getPrtResult(taskId);
		String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
		// Without a stored attachment there is nothing to download, so an empty string is returned
		// in place of a URL.
		if (CollectionUtils.isEmpty(prtResult.getAttach())) {
			return "";
		}
		return String.format(downloadUrl, taskId, prtResult.getAttach().get(0).getAttachId());
	}

    protected abstract void writeMetadataL(String localPath, PrintMetadata metadata, AbstractDesignMetadataL metadataL) throws IOException, JAXBException;

    /**
     * 扫描获取图片资源id集合
     */
    protected List<Long> scanResourceIds(AbstractDesignMetadata tplObj, PrintMetadata metadata) {
        // Only images with no data source and a non-blank bind field count; that field holds the
        // resource id.
        List<Long> sourceIds = new ArrayList<>();
        // 扫描获取有效的图片资源
        List<List<Control>> pages = metadata.getPages();
        for (List<Control> page : pages) {
            for (Control control : page) {
                if (!(control instanceof Image)) {
                    continue;
                }
                Image image = (Image) control;
                String datasource = image.getDataSource();
                String bindField = image.getBindField();
                //排除绑定图片
                if (!StringUtils.isBlank(datasource) || !StringUtils.isNotBlank(bindField)) {
                    continue;
                }
                // A bind field of "1234" adds 1234L; a non-numeric value throws
                // NumberFormatException, which doExport catches per template.
                sourceIds.add(Long.parseLong(bindField));
            }
        }
        return sourceIds;
    }

}
