/*
 * Creates and saves a new print template record, either as a blank A4 layout or from template data
 * passed in by a subclass that copies an existing template. Subclasses inherit the cancel and OK
 * click registration and must supply genTplNumber to propose a number for the new template.
 * createPrintTemplate first checks that the key and name are present and that the key is not
 * already used in bos_print_meta. It then reads the business entity's form metadata for its app id
 * and builds a JSON data map. That map is wrapped in a DesignMetadata record and saved through
 * tplService together with its locale rows. The method returns a map holding success, tplId and
 * printV.
 */
package kd.bos.print.business.designer.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Description:新模板类(直接新增模板、复制新增)的抽象类
 */
public abstract class AbstractNewPrintTplPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener {


    protected static final String BTN_CANCEL = "btncancel";
    protected static final String BTN_OK = "btnok";
    protected static final String KEY_NUMBER = "number";
    protected static final String KEY_NAME = "name";
    protected static final String PRINT_METEDATA = "bos_print_meta";
    protected static final String PROJECT_NAME = "bos-print-business";
    //模板数据操作类
    protected AbstractTplService tplService = new PrintTplService();
    /**
     * The same version string is written into the serialized data and onto the saved record, so
     * the two always agree for templates created here.
     */
    private static String NEW_TPL_VERSION = "6.02";

    /**
     * 注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        addClickListeners(BTN_CANCEL, BTN_OK);
    }

    /**
     * 根据模板编码生成另一个新模板的编码
     *
     * @param number 模板编码
     * @return 新模板编码
     */
    abstract String genTplNumber(String number);

    /**
     * 新打印模板
     *
     * @param key            模板编码
     * @param name           模板名称
     * @param entityId       业务实体
     * @param formId         打印表单
     * @param sTpldata       模板的JsonData
     * @param localValueMap  多语言 l_data
     * @return 生成结果Map
     */
    protected Map createPrintTemplate(String key, ILocaleString name, String entityId, String formId, Map<String, Object> sTpldata, Map<String, String> localValueMap) {
        // A blank key and a blank name in the current language both raise this exception; name
        // must be non-null because getLocaleValue is called on it.
        if (StringUtils.isBlank(key) || StringUtils.isBlank(name.getLocaleValue())) {
            throw new KDBizException(ResManager.loadKDString("中文名称不允许为空。", "NewPrintTplGuidePlugin_6", "bos-print-business"));
        }
        Map result = new HashMap();
        // The uniqueness check runs before any id is generated or any row is written, so a
        // duplicate key leaves the database unchanged.
        QFilter[] qFilters = new QFilter[]{new QFilter(KEY_NUMBER, "=", key)};
        boolean exists = QueryServiceHelper.exists(PRINT_METEDATA, qFilters);
        if (exists) {
            throw new KDBizException((ResManager.loadKDString("编码已存在，请重新输入。", "AbstractNewPrintTplPlugin_0", "bos-print-business")));
        }
        // The cast assumes entityId names form-category metadata; its bizappId goes both into the
        // JSON data and onto the saved record.
        FormMetadata formMeta = (FormMetadata) MetadataDao.readMeta(entityId, MetaCategory.Form);
        String bizAppId = formMeta.getBizappId();
        // One generated id serves as the record id and the master id, and in the blank path it is
        // also the paper id.
        String tplId = DB.genStringId("t_svc_printmeta");
        long creator = RequestContext.get().getCurrUserId();
        long orgId = RequestContext.get().getOrgId();
        Map<String, Object> data = new HashMap<>(16);
        data.put("id", tplId);
        data.put("key", key);
        data.put("name", name);
        data.put("type", TplType.PrintTpl.toString());
        // stplId defaults to a single space and is replaced by the source id when copying;
        // setStplId below reads it back from data, so both paths fill it.
        data.put("stplId", " ");
        data.put("entityId", entityId);
        data.put("formId", formId);
        data.put("bizappId", bizAppId);
        data.put("version", NEW_TPL_VERSION);
        // refDs and customDs are put explicitly as null so that both keys exist in the serialized
        // JSON; the copy path replaces them only when the source has values.
        data.put("refDs", null);
        data.put("customDs", null);
        data.put("oriLang", RequestContext.get().getLang().toString());

        //copy 新增
        if (sTpldata != null) {
            // The copy path needs a paper map in sTpldata, or paper.put throws a
            // NullPointerException; the source's map is changed in place to carry the new key and
            // name.
            Map paper = (Map) sTpldata.get("paper");
            paper.put("key", key);
            paper.put("name", name);
            data.put("paper", paper);
            data.put("pages", sTpldata.get("pages"));
            // Links the copy to its source by storing the source template's id as stplId.
            data.put("stplId", sTpldata.get("id"));
            data.put("plugins", sTpldata.get("plugins"));

            Object refDs = sTpldata.get("refDs");
            if (refDs != null) {
                data.put("refDs", refDs);
            }
            Object customDs = sTpldata.get("customDs");
            if (customDs != null) {
                data.put("customDs", customDs);
            }
        } else {
            //初始化Paper信息
            Map<String, Object> paper = new HashMap<>();
            // The blank template gets an A4 portrait page of width 210 and height 297, with
            // margins of 20 at the top and bottom and 17 at the left and right.
            paper.put("id", tplId);
            paper.put("key", key);
            paper.put("name", name);
            paper.put("type", "Paper");
            paper.put("paperType", "A4");
            paper.put("width", 210);
            paper.put("height", 297);
            paper.put("paperDirection", "vertical");
            paper.put("economicType", "");
            paper.put("marginTop", 20);
            paper.put("marginBottom", 20);
            paper.put("marginLeft", 17);
            paper.put("marginRight", 17);
            paper.put("inteFormat", "zh_CN");
            paper.put("backgroundImg", "");
            paper.put("splicePrint", true);
            data.put("paper", paper);
            //初始化Pages信息
            List pages = new ArrayList<>();
            // The pages list holds one entry, an empty list, so a blank template starts with a
            // single empty page.
            pages.add(Collections.EMPTY_LIST);
            data.put("pages", pages);
        }
        //保存Tpl信息
        DesignMetadata dMetadata = new DesignMetadata();
        dMetadata.setId(tplId);
        dMetadata.setMasterid(tplId);
        dMetadata.setNumber(key);
        dMetadata.setStplId((String)data.get("stplId"));
        // The name is stored twice: as plain text in the current language and as the full locale
        // string.
        dMetadata.setName(name.getLocaleValue());
        dMetadata.setlName(name);
        dMetadata.setFormId(formId);
        dMetadata.setCreator(creator);
        dMetadata.setModifier(creator);
        dMetadata.setType("B");
        dMetadata.setBizappid(bizAppId);
        dMetadata.setCreatetime(new Date());
        dMetadata.setModifytime(new Date());
        dMetadata.setOrg(orgId);
        // Serialization happens after both branches, so the copied or default paper and pages are
        // included in the stored data.
        dMetadata.setData(SerializationUtils.toJsonString(data));
        dMetadata.setStatus("C");
        dMetadata.setEnable("1");
        dMetadata.setVersion(NEW_TPL_VERSION);
        dMetadata.setTplType("0");
        dMetadata.setIsv(ISVService.getISVInfo().getId());
        //保存
        tplService.save(dMetadata, tplService.getDesignMetaL(dMetadata, localValueMap));
        // Callers read this map; the copy plugin passes it back to its parent view, where printV
        // carries the same "B" type set on the record.
        result.put("success", true);
        result.put("tplId", tplId);
        result.put("printV", "B");
        return result;
    }
}
