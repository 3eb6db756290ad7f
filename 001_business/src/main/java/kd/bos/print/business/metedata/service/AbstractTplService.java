/*
 * Reads, assembles, saves and updates print templates that are stored as a main entity plus
 * localized rows keyed by locale, with subclasses supplying the two entity types and the
 * data-source and save logic. A read loads the main entity and its localized rows, parses the
 * stored JSON and merges per-locale data into one PrintMetadata. Writes go through
 * BusinessDataWriter inside TX.required blocks, and saveOrUpdate chooses between save and update
 * by checking whether the id already exists. PRINT_METEDATA and PRINT_METEDATA_TABLE are plain
 * fields that a subclass may reassign in its constructor, and the queries and locale-name updates
 * here read them at call time.
 */
package kd.bos.print.business.metedata.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadata;
import kd.bos.print.business.metedata.bean.AbstractDesignMetadataL;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadataL;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadataL;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.svc.util.print.UpdateLocalNameUtil;

/**
 * 文档服务抽象类
 */
public abstract class AbstractTplService<T extends AbstractDesignMetadata> {

    /**
     * 模板元数据
     */
    protected String PRINT_METEDATA = "bos_print_meta";

    /**
     * 模板元数据表
     */
    protected String PRINT_METEDATA_TABLE = "t_svc_printmeta";

    /**
     * 模板资源数据
     */
    protected String PRINT_RESOURCE = "bos_print_resource";


    private Log log = LogFactory.getLog(AbstractTplService.class);

    /**
     * Returns the entity key used for the existence query in saveOrUpdate, reflecting any value a
     * subclass set in its constructor.
     */
    public String getMetedataKey() {
        return this.PRINT_METEDATA;
    }

    /**
     * 获取文档表dataentityType
     *
     * @return
     */
    public abstract IDataEntityType getDataEntityType();

    /**
     * 获取文档多语言表dataentityType
     *
     * @return
     */
    public abstract IDataEntityType getDataEntityLType();

    /**
     * 获取文档元数据，不包含多语言
     *
     * @param tplId
     * @return
     */
    public T getDesignMeta(String tplId) {
        return BusinessDataReader.read(tplId, getDataEntityType(), Boolean.FALSE);
    }

    /**
     * 获取文档多语言元数据
     *
     * @param tplId
     * @return
     */
    public Object[] getDesignMetaL(String tplId) {
        return BusinessDataReader.load(new String[]{tplId}, getDataEntityLType());
    }

    /**
     * 根据模板主键获取完整的打印元数据
     *
     * @param tplId
     * @return
     */
    public PrintMetadata getMetadata(String tplId) {
        AbstractDesignMetadata designMeta = getDesignMeta(tplId);
        Object[] metaL = getDesignMetaL(tplId);
        return buildMetadata(designMeta, metaL);
    }

    /**
     * 根据模板主键获取完整的打印元数据和标记是否系统预置模板
     *
     * @param tplId
     * @return
     */
    public Tuple<PrintMetadata, Boolean> getMetadataWithType(String tplId) {
        // The single main-entity read is reused for both the metadata and the system-template
        // flag, so the entity is read only once.
        AbstractDesignMetadata designMeta = getDesignMeta(tplId);
        PrintMetadata printMetadata = getPrintMetadata(designMeta);
        boolean sysTemplate = isSysTemplate(designMeta);
        return Tuple.create(printMetadata, sysTemplate);
    }

    /**
     * 根据模板实体获取完整的打印元数据
     *
     * @param designMeta
     * @return
     */
    public PrintMetadata getPrintMetadata(AbstractDesignMetadata designMeta) {
        Object[] metaL = getDesignMetaL(designMeta.getId());
        return buildMetadata(designMeta, metaL);
    }

    /**
     * 判断模板是否系统预置
     *
     * @param designMeta
     * @return
     */
    public boolean isSysTemplate(AbstractDesignMetadata designMeta) {
        // Only DesignMetadata is checked for a template type; any other subclass is reported as
        // not system-preset, and only the type "1" counts as preset.
        boolean sysTemplate = false;
        if (designMeta instanceof DesignMetadata) {
            sysTemplate = "1".equals(((DesignMetadata) designMeta).getTplType());
        }
        return sysTemplate;
    }

    /**
     * 构建元数据对象
     *
     * @param designMeta
     * @param metaL
     * @return
     */
    private PrintMetadata buildMetadata(AbstractDesignMetadata designMeta, Object[] metaL) {
        String metaData = designMeta.getData();
        // Each localized row with non-blank data becomes a JSON map keyed by its locale id, and
        // rows with blank data are skipped. A later row for the same locale would overwrite an
        // earlier one.
        Map<String, Map<String, Object>> localeDataMap = new HashMap<>(metaL.length);
        String data = null;
        for (Object localValue : metaL) {
            AbstractDesignMetadataL designMetadataL = (AbstractDesignMetadataL) localValue;
            if (StringUtils.isNotBlank(data = designMetadataL.getData())) {
                Map<String, Object> value = SerializationUtils.fromJsonString(data, Map.class);
                localeDataMap.put(designMetadataL.getLocaleId(), value);
            }
        }
        // The main JSON is parsed first so the per-locale maps can be merged into the result by
        // mergeLocaleDataMap.
        PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(metaData);
        String version = designMeta.getVersion();
        // The entity's version wins only when both versions are non-null and it sorts higher as a
        // string. For example, entity "1.2" against parsed "1.1" gives a positive compareTo, so
        // the metadata becomes "1.2"; a null on either side leaves the parsed version unchanged.
        if (version != null && printMetadata.getVersion() != null && version.compareTo(printMetadata.getVersion()) > 0) {
            printMetadata.setVersion(version);
        }
        PrintMetadataUtil.mergeLocaleDataMap(printMetadata, localeDataMap);

        return printMetadata;
    }

    /**
     * 加载数据源
     *
     * @param entityId
     */
    public abstract List loadDataSource(String entityId, List<Map> refDsList, List<Map> customDsList, OpResult opResult);


    public abstract Map beforeSave(Map<String, Object> content);

    /**
     * 更新模板元数据
     *
     * @return 本地化数据
     */
    public abstract PrintTplObj updatePrintMeta(Map<String, Object> content, String localValueStr, String curLang);


    /**
     * 模板保存
     *
     * @param designMeta 模板表实体
     */
    public void save(T designMeta) {
        // 构建表数据
        try (TXHandle tx = TX.required()) {
            // The locale rows are built from the template's localized name alone, each with a
            // fresh pk id, so they carry names but no locale data. Both writes share one
            // TX.required handle.
            BusinessDataWriter.save(getDataEntityType(), new Object[]{designMeta});
            BusinessDataWriter.save(getDataEntityLType(), getDesignMetaL(designMeta).toArray());
        }

    }

    /**
     * 模板保存
     *
     * @param designMeta 模板表数据
     * @param list       从表数据
     */
    public void save(T designMeta, List<AbstractDesignMetadataL> list) {
        // 构建表数据
        try (TXHandle tx = TX.required()) {
            BusinessDataWriter.save(getDataEntityType(), new Object[]{designMeta});
            BusinessDataWriter.save(getDataEntityLType(), list.toArray());
        }

    }

    /**
     * 保存时设置模板启用状态
     *
     * @param designMeta DesignMeta
     */
    public void saveWithEnable(T designMeta) {

    }


    /**
     * 模板更新
     *
     * @param designMeta
     */
    public void update(T designMeta) {
        String tplId = designMeta.getId();
        // The stored copy is read only so that the rewritten record keeps the stored creation time
        // and creator rather than the incoming values.
        T dbDesignMeta = getDesignMeta(tplId);
        designMeta.setCreatetime(dbDesignMeta.getCreatetime());
        designMeta.setCreator(dbDesignMeta.getCreator());
        try (TXHandle ignored = TX.required()) {
            // The main record is deleted and saved again rather than updated in place. Locale rows
            // are not rewritten; only their names are updated, in the table named
            // PRINT_METEDATA_TABLE plus "_L".
            BusinessDataWriter.delete(getDataEntityType(), new Object[]{designMeta.getId()});
            BusinessDataWriter.save(getDataEntityType(), new Object[]{designMeta});
            UpdateLocalNameUtil.updateLocaleName(tplId, java.sql.Types.VARCHAR, designMeta.getlName(), PRINT_METEDATA_TABLE + "_L");
        }
    }


    /**
     * 模板导入前校验
     */
    public void beforeImport(T designMeta) {
        String isv = designMeta.getIsv();
        // Passes "0" as the type, so only the ISV check can reject an import here.
        checkTplTypeAndIsv("0", isv);
    }

    /**
     * 修改、删除、导入前校验模板是系统预置模板或是否是个插入模板
     */
    protected void checkTplTypeAndIsv(String tplType, String isv) {
        // Rejects when the ISV is non-blank and differs from the current ISV id, or when the type
        // is "1". A blank ISV with any other type passes.
        if ((StringUtils.isNotBlank(isv) && !isv.equals(ISVService.getISVInfo().getId())) || "1".equals(tplType)) {
            throw new KDBizException(ResManager.loadKDString("系统预置模板不支持导入。", "AbstractTplService_0", "bos-print-business", new Object[0]));
        }
    }


    /**
     * 导入模板时使用（修改时保留创建信息）
     */
    public void saveOrUpdate(T designMeta) {
        String tplId = designMeta.getId();
        QFilter qFilter = new QFilter("id", "=", tplId);
        // Fetches the type and ISV so that an existing record is checked before update; a new id
        // skips the check and is saved.
        DynamicObject record = QueryServiceHelper.queryOne(getMetedataKey(),
                "id,number,tpltype,isv", new QFilter[]{qFilter});
        if (record != null) {
            checkTplTypeAndIsv(record.getString("tpltype"), record.getString("isv"));
            update(designMeta);
        } else {
            save(designMeta);
        }
    }

    protected List<AbstractDesignMetadataL> getDesignMetaL(T designMeta) {
        return getDesignMetaL(designMeta, null);
    }

    /**
     * 获取打印元数据多语言
     *
     * @return
     */
    public List<AbstractDesignMetadataL> getDesignMetaL(T designMeta, Map<String, String> localValueMap) {
        ILocaleString localName = designMeta.getlName();
        List<AbstractDesignMetadataL> langList = new ArrayList<>(10);
        // Languages are the name's keys plus any keys of localValueMap, so a language that has
        // data but no name still gets a row. For example, names in zh_CN and en_US with data for
        // zh_CN and zh_TW give three rows, and for zh_TW localName has no entry.
        Set<String> langSet = new HashSet<>(localName.keySet());
        // 补充
        if (localValueMap != null) {
            langSet.addAll(localValueMap.keySet());
        }

        Object o = null;
        for (String lang : langSet) {
            // The row class follows the main entity's class: DesignMetadata gets DesignMetadataL,
            // and anything else gets LibraryDesignMetadataL.
            if (designMeta instanceof DesignMetadata) {
                o = new DesignMetadataL();
            } else {
                o = new LibraryDesignMetadataL();
            }
            ((AbstractDesignMetadataL) o).setPkId(DBServiceHelper.genStringId());
            ((AbstractDesignMetadataL) o).setId(designMeta.getId());
            ((AbstractDesignMetadataL) o).setLocaleId(lang);
            ((AbstractDesignMetadataL) o).setName(localName.get(lang));
            String data;
            // Data is set only when it is non-blank, so a blank string leaves the row's data
            // unset.
            if (localValueMap != null && StringUtils.isNotBlank(data = localValueMap.get(lang))) {
                ((AbstractDesignMetadataL) o).setData(data);
            }
            langList.add((AbstractDesignMetadataL) o);
        }
        return langList;
    }
    /**
     * 获取预览URL
     */
    public String getPreviewUrl(PrintMetadata printMetadata, String curLang) {
        return BosPrintBusinessServiceImpl.preview(printMetadata, curLang);
    }

}
