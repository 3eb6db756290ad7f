/*
 * Moves label print templates between the XML form used for files and the stored design metadata,
 * filling in the template-specific hooks of AbstractImpExp. On export, createTargetObj copies a
 * design record into a LibraryMetaXml, scanResourceIds adds the picture resource ids of the
 * template and of its language rows, and writeMetadataL writes one XML file per language. On
 * import, saveTpl and deployFile both parse the template JSON, normalise the attached resources
 * and build a LibraryDesignMetadata, then save the template and its resources inside one
 * transaction. saveTpl also writes the per-language rows of t_svc_printtpl_l through
 * insertOrUpdateTableMetaL, which updates rows whose locale already exists and inserts the rest.
 */
package kd.bos.print.business.metedata.service.migrate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadataL;
import kd.bos.print.business.metedata.bean.IPrintBaseXml;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadataL;
import kd.bos.print.business.metedata.bean.LibraryMetaLangXml;
import kd.bos.print.business.metedata.bean.LibraryMetaXml;
import kd.bos.print.business.metedata.bean.PrintMetaLangXml;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.bean.TplResource;
import kd.bos.print.business.metedata.service.LibraryTplService;

/**
 * <p>
 * 套打模板（标签模板）导入导出处理类
 */
public class LibraryTplImpExp extends AbstractImpExp<LibraryTplService, LibraryMetaXml> {
    /**
     * Created on first use by getTplService and then reused by this instance; read it through that
     * getter, because the field stays null until then.
     */
    private LibraryTplService tplService;

    private Log log = LogFactory.getLog(PrintTplImpExp.class);

    private static final String TABLE_META_L = "t_svc_printtpl_l";
    private static final String METADATA_NAME = "bos_printtpl_lbr";

    @Override
    protected LibraryTplService getTplService() {
        if (tplService == null) {
            tplService = new LibraryTplService();
        }
        return tplService;
    }

    @Override
    protected String getBaseDir() {
        return "sprt_metedata";
    }

    @Override
    protected Class<? extends IPrintBaseXml> getTargetClass() {
        return LibraryMetaXml.class;
    }

    @Override
    protected Class<?> getLangTargetClass() {
        return LibraryMetaLangXml.class;
    }

    @Override
    protected LibraryMetaXml newInstance() {
        return new LibraryMetaXml();
    }

    /**
     * <p>
     * 根据模板设计器元数据和模板资源对象，创建模板XML对象
     *
     * @param metadata  模板设计器元数据
     * @param resources 模板资源
     * @return 模板XML对象
     */
    @Override
    protected LibraryMetaXml createTargetObj(AbstractDesignMetadata metadata, List<TplResource> resources) {
        LibraryDesignMetadata libMeta = (LibraryDesignMetadata) metadata;
        LibraryMetaXml metaXml = new LibraryMetaXml();
        metaXml.setId(metadata.getId());
        metaXml.setNumber(metadata.getNumber());
        // The export time in milliseconds becomes the version stamp, so each export carries a new
        // value that deployFile later compares with the stored one.
        metaXml.setModifyVersion(System.currentTimeMillis());
        metaXml.setGroupId(libMeta.getGroupId());
        metaXml.setPaperdirection(libMeta.getPaperdirection());
        metaXml.setPicwidth(libMeta.getPicwidth());
        metaXml.setPicHeight(libMeta.getPicHeight());
        metaXml.setPicture(libMeta.getPicture());
        metaXml.setData(libMeta.getData());
        metaXml.setIsv(metadata.getIsv());

        // An empty or null list leaves the resources of the XML object unset rather than setting
        // an empty list.
        if (resources != null && resources.size() > 0) {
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

    /**
     * <p>
     * 标签模板部署
     *
     * @param tplMeta 模板XML对象
     */
    @Override
    public void deployFile(LibraryMetaXml tplMeta) {
        String tplContent = tplMeta.getData();
        PrintMetadata metadata = PrintMetadataUtil.parseMetadata(tplContent);

        // 按模板ID加载已有模板，校验模板版本是否变化
        DynamicObject dynamicObjectById = loadSingleById(metadata.getId());
        // A true result is taken as "version unchanged", so the deploy returns quietly and writes
        // nothing.
        if (checkModifyVersion(dynamicObjectById, tplMeta.getModifyVersion())) {
            log.info(String.format(ResManager.loadKDString("模板版本未发生变化，number=%s", "PrintTplImpExp_9", "bos-print-business", new Object[0]), tplMeta.getNumber()));
            return;
        }

        // 校验模板编码，是否已存在
        if (checkNumberExist(metadata.getId(), metadata.getKey())) {
            throw new KDBizException(ResManager.loadKDString("模板编码已存在，请重新输入。", "NumberCheckUtils_3", "bos-print-business", new Object[0]));
        }

        try {
            List<TplResource> resources = tplMeta.getResources();
            // Rewrites each resource in place (template id, public scope, type) and throws if any
            // has no data, so bad input fails before the transaction opens.
            this.handleResources(metadata, resources);
            long creator = RequestContext.get().getCurrUserId();
            LibraryDesignMetadata dMetadata = this.createDesignMetadata(tplMeta, metadata, creator);

            // Deployed templates are stored with status "C", replacing the "A" that
            // createDesignMetadata sets for plain imports.
            dMetadata.setStatus("C");
            TXHandle tx = TX.required();
            try {
                if (null != dynamicObjectById) {
                    this.getTplService().update(dMetadata);
                } else {
                    this.getTplService().save(dMetadata);
                }

                if (resources != null && resources.size() > 0) {
                    printBusinessService.saveTplResources(metadata.getId(), resources);
                }
            } catch (Exception e) {
                // Marking rollback before rethrowing undoes the template save when saving its
                // resources fails, so the template is never left stored without them.
                tx.markRollback();
                throw e;
            } finally {
                tx.close();
            }
        } catch (Exception e) {
            // 打印错误日志
            log.error("模版：" + metadata.getKey() + "部署失败", e);
            // 输出错误信息
            String msg = ResManager.loadKDString("“%1$s”部署失败:%2$s", "LibraryTplImpExp_2", "bos-print-business", new Object[0]);
            // Business exceptions keep their own message inside the wrapper; any other failure
            // gets a generic "see the log" text, and the full stack is in the error log written
            // just above.
            if (e instanceof KDBizException) {
                msg = String.format(msg, metadata.getKey(), e.getMessage());
            } else {
                msg = String.format(msg, metadata.getKey(), ResManager.loadKDString("具体原因请查看日志。", "PrintTplImpExp_3", "bos-print-business", new Object[0]));
            }
            throw new KDBizException(new ErrorCode("4", msg));
        }
    }

    @Override
    protected void saveTpl(Map<String, Object> res, LibraryMetaXml tplMeta) {
        saveTpl(tplMeta);
    }

    @Override
    protected void saveTplMetaL(String tplId, List<PrintMetaLangXml> metaLangList) {
        // A null list means the XML had no language section, so nothing is read or written.
        if (metaLangList == null) {
            return;
        }
        insertOrUpdateTableMetaL(tplId, metaLangList);
    }

    /**
     * Reads the locales already stored for the template, then splits the list into update
     * parameters for those locales and insert parameters for new ones, and runs both as batches.
     * For example, if the table holds zh_CN and the list has zh_CN and en_US, zh_CN is updated by
     * fid and flocaleid and en_US gets a new row with a generated fpkid.
     */
    private void insertOrUpdateTableMetaL(String tplId, List<PrintMetaLangXml> metaLangList) {
        // 1.查询数据库已经存在的关联数据
        Set<String> localIds =
                DB.query(DBRoute.basedata, String.format("select fid,flocaleid from %s where fid = ?", TABLE_META_L),
                        new SqlParameter[]{new SqlParameter("fid", Types.VARCHAR, tplId != null ? tplId : metaLangList.get(0).getId())}, res -> {
                            Set<String> localSet = new HashSet<>(8);
                            while (res.next()) {
                                // Column 2 is flocaleid; only the locale ids are kept, because fid
                                // is fixed by the WHERE clause.
                                localSet.add(res.getString(2));
                            }
                            return localSet;
                        });
        // 2.将需要更新和新增的数据分开
        // 存放需要新增的数据，参数
        List<Object[]> insertParams = new ArrayList<>(metaLangList.size());
        // 存放需要更新的数据，参数
        List<Object[] > updateParams = new ArrayList<>(metaLangList.size());

        // 新增和更新的sql语句
        String insertSql = String.format("insert into %s (fpkid,fid,flocaleid,fname,fdata,fpicture,fpic_width,fpic_height) values (?,?,?,?,?,?,?,?)", TABLE_META_L);
        String updateSql = String.format("update %s set fname = ?, fdata = ?, fpicture = ?, fpic_width = ?,fpic_height = ? where fid = ? and flocaleid = ?", TABLE_META_L);

        for (PrintMetaLangXml langXml: metaLangList) {
            // An entry of any other subtype ends the method before the batches run, so none of the
            // list is written.
            if (!(langXml instanceof LibraryMetaLangXml)) {
                return;
            }
            LibraryMetaLangXml lbrLangXml = (LibraryMetaLangXml) langXml;
            String lang = lbrLangXml.getLocalId();

            // Null name, data and picture are stored as empty strings; width and height are passed
            // as they come.
            String name = lbrLangXml.getName() == null ? "" : lbrLangXml.getName();
            String data = lbrLangXml.getData() == null ? "" : lbrLangXml.getData();
            String picture = lbrLangXml.getPicture() == null ? "" : lbrLangXml.getPicture();

            if (localIds.contains(lang)) {
                // 3.更新数据
                updateParams.add(new SqlParameter[]{new SqlParameter("fname", Types.VARCHAR, name),
                        new SqlParameter("fdata", Types.LONGNVARCHAR, data),
                        new SqlParameter("fpicture", Types.VARCHAR, picture),
                        new SqlParameter("fpic_width", Types.BIGINT, lbrLangXml.getPicWidth()),
                        new SqlParameter("fpic_height", Types.BIGINT, lbrLangXml.getPicHeight()),
                        new SqlParameter("fid", Types.VARCHAR, lbrLangXml.getId()),
                        new SqlParameter("flocaleid", Types.VARCHAR, lang)});
            } else {
                // A new primary key is generated per inserted row; rows that are updated keep
                // their existing fpkid.
                String pkId = DB.genStringId(TABLE_META_L);
                // 4.新增数据
                insertParams.add(new SqlParameter[]{new SqlParameter("fpkid", Types.VARCHAR, pkId),
                        new SqlParameter("fid", Types.VARCHAR, lbrLangXml.getId()),
                        new SqlParameter("flocaleid", Types.VARCHAR, lang),
                        new SqlParameter("fname", Types.VARCHAR, name),
                        new SqlParameter("fdata", Types.LONGNVARCHAR, data),
                        new SqlParameter("fpicture", Types.VARCHAR, picture),
                        new SqlParameter("fpic_width", Types.BIGINT, lbrLangXml.getPicWidth()),
                        new SqlParameter("fpic_height", Types.BIGINT, lbrLangXml.getPicHeight())});
            }
        }

        // Inserts and updates run in one transaction handle; each batch runs only when it has
        // parameters, so an empty side costs no database call.
        try (TXHandle tx = TX.required()) {
            if (!CollectionUtils.isEmpty(insertParams)) {
                DB.executeBatch(DBRoute.basedata, insertSql, insertParams);
            }
            if (!CollectionUtils.isEmpty(updateParams)) {
                DB.executeBatch(DBRoute.basedata, updateSql, updateParams);
            }
        }
    }

    @Override
    public void saveTplMeteL(PrintMetaLangXml metaLangXml) {
        if (metaLangXml == null) {
            return;
        }
        // A single language entry is routed through the same upsert, keyed by its own id.
        insertOrUpdateTableMetaL(metaLangXml.getId(), Collections.singletonList(metaLangXml));
    }

    /**
     * <p>
     * 模板数据导入
     * 
     * @param tplMeta 模板XML对象
     */
    @Override
    public void saveTpl(LibraryMetaXml tplMeta) {
        String tplContent = tplMeta.getData();
        // XML with no template data is treated as a language-only import, so only the
        // t_svc_printtpl_l rows are written and no template record is touched.
        if (StringUtils.isBlank(tplContent)) {
            saveTplMetaL(null, tplMeta.getMetaLangList());
            return;
        }
        PrintMetadata metadata = PrintMetadataUtil.parseMetadata(tplContent);
        try {
            List<TplResource> resources = tplMeta.getResources();
            this.handleResources(metadata, resources);
            long creator = RequestContext.get().getCurrUserId();
            LibraryDesignMetadata dMetadata = this.createDesignMetadata(tplMeta, metadata, creator);
            TXHandle tx = TX.required();
            try {
                // beforeImport runs on the built metadata before saveOrUpdate decides between
                // inserting and updating the template.
                this.getTplService().beforeImport(dMetadata);
                this.getTplService().saveOrUpdate(dMetadata);
                if (resources != null && resources.size() > 0) {
                    printBusinessService.saveTplResources(metadata.getId(), resources);
                }
                // Language rows are written inside the same transaction handle as the template and
                // its resources, so a failure here also marks that handle for rollback.
                saveTplMetaL(dMetadata.getId(), tplMeta.getMetaLangList());
            } catch (Exception e) {
                tx.markRollback();
                throw e;
            } finally {
                tx.close();
            }
        } catch (Exception e) {
            // 打印错误日志
            log.error("模版：" + metadata.getKey() + "导入失败",e);
            // 输出错误信息
            String msg = ResManager.loadKDString("“%1$s”导入失败:%2$s", "LibraryTplImpExp_1", "bos-print-business", new Object[0]);
            if (e instanceof KDBizException) {
                msg = String.format(msg, metadata.getKey(), e.getMessage());
            } else {
                msg = String.format(msg, metadata.getKey(), ResManager.loadKDString("具体原因请查看日志。", "PrintTplImpExp_3", "bos-print-business", new Object[0]));
            }
            throw new KDBizException(new ErrorCode("4", msg));
        }
    }

    /**
     * Builds the record to store from two sources: id, number, names, version and the
     * re-serialised JSON come from the parsed template, while group, picture, size, paper
     * direction, ISV and modify version come from the XML object. Creator and modifier are both
     * the current user, and both timestamps are the current time.
     */
    private LibraryDesignMetadata createDesignMetadata(LibraryMetaXml tplMeta, PrintMetadata metadata, long creator) {
        LibraryDesignMetadata dMetadata = new LibraryDesignMetadata();
        dMetadata.setGroupId(tplMeta.getGroupId());
        String paperDirection = metadata.getPaper().getPaperDirection();
        if ("horizontal".endsWith(paperDirection)) {
            dMetadata.setPaperdirection("A");
        } else {
            dMetadata.setPaperdirection("B");
        }

        dMetadata.setId(metadata.getId());
        dMetadata.setMasterid(metadata.getId());
        dMetadata.setNumber(metadata.getKey());
        dMetadata.setName(metadata.getName().getLocaleValue());
        dMetadata.setlName(LocaleString.fromMap(metadata.getName()));
        dMetadata.setCreator(creator);
        dMetadata.setModifier(creator);
        dMetadata.setCreatetime(new Date());
        dMetadata.setModifytime(new Date());
        // The stored data is the parsed metadata serialised again, not the raw text read from the
        // XML.
        dMetadata.setData(SerializationUtils.toJsonString(metadata));
        dMetadata.setPicture(tplMeta.getPicture());
        dMetadata.setPicwidth(tplMeta.getPicwidth());
        dMetadata.setPicHeight(tplMeta.getPicHeight());
        dMetadata.setPaperdirection(tplMeta.getPaperdirection());
        dMetadata.setStatus("A");
        // Every imported template is stored enabled, with status "A" unless the caller overrides
        // it as deployFile does.
        dMetadata.setEnable("1");
        dMetadata.setVersion(metadata.getVersion());
        dMetadata.setModifyVersion(tplMeta.getModifyVersion());
        dMetadata.setIsv(tplMeta.getIsv());
        return dMetadata;
    }

    /**
     * <p>
     * 模板资源处理
     *
     * @param metadata  标签模板设计器元数据
     * @param resources 模板资源列表
     */
    private void handleResources(PrintMetadata metadata, List<TplResource> resources) {
        if (resources != null && resources.size() > 0) {
            for (Iterator<TplResource> iterator = resources.iterator(); iterator.hasNext(); ) {
                TplResource resource = iterator.next();
                // 资源数据调整
                resource.setPrinttplid(metadata.getId());
                // Every imported resource is reassigned to this template with public scope and
                // type "0", whatever the XML carried.
                resource.setPowerscope(ResPowerScope.POWER_PUBLIC.getCode());
                resource.setType("0");
                if (StringUtils.isBlank(resource.getUrl())) {
                    // A blank URL is replaced with a single space, so the saved resource never
                    // carries an empty or null url.
                    resource.setUrl(" ");
                }
                if (resource.getData() == null) {
                    throw new KDBizException(ResManager.loadKDString("模板资源文件不存在，请检查", "LibraryTplImpExp_0", "bos-print-business", new Object[0]));
                }
            }
        }
    }

    @Override
    protected List<Long> scanResourceIds(AbstractDesignMetadata tplObj, PrintMetadata metadata) {
        List<Long> sourceIds = super.scanResourceIds(tplObj, metadata);

        LibraryDesignMetadata libMeta = (LibraryDesignMetadata) tplObj;
        String picture = libMeta.getPicture();
        if (StringUtils.isNotBlank(picture)) {
            // The picture field holds a resource id as a decimal string; a value that is not a
            // number makes Long.parseLong throw NumberFormatException and stops the scan.
            sourceIds.add(Long.parseLong(picture));
        }
        for (Object metaL : getTplService().getDesignMetaL(libMeta.getId())) {
            String langPicture = ((LibraryDesignMetadataL) metaL).getPicture();
            if (StringUtils.isNotBlank(langPicture)) {
                sourceIds.add(Long.parseLong(langPicture));
            }
        }
        return sourceIds;
    }

    @Override
    protected void writeMetadataL(String localPath, PrintMetadata metadata, AbstractDesignMetadataL metadataL) throws IOException, JAXBException {
        LibraryDesignMetadataL lbrMetadataL = (LibraryDesignMetadataL)metadataL;
        String lang;
        if (StringUtils.isNotBlank(lang = metadataL.getLocaleId())) {
            String filePath = localPath + File.separator + metadata.getKey() + "." + lang + ".prtx";
            try (FileOutputStream fos = new FileOutputStream(filePath);
                 OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8)){
                LibraryMetaLangXml metaLangXml = new LibraryMetaLangXml();
                metaLangXml.setId(metadata.getId());
                metaLangXml.setNumber(metadata.getKey());
                metaLangXml.setName(lbrMetadataL.getName());
                metaLangXml.setLocalId(lang);
                metaLangXml.setData(lbrMetadataL.getData());
                metaLangXml.setPicture(lbrMetadataL.getPicture());
                metaLangXml.setPicWidth(lbrMetadataL.getPicWidth());
                metaLangXml.setPicHeight(lbrMetadataL.getPicHeight());

                // A JAXB context is built on every call; the writer is UTF-8 and is flushed before
                // both streams close when the try block ends.
                JAXBContext cont = JAXBContext.newInstance(LibraryMetaLangXml.class);
                Marshaller marshaller = cont.createMarshaller();
                marshaller.marshal(metaLangXml, osw);
                osw.flush();
            }
        }
    }
}
