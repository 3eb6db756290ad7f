/*
 * Drives the dialog for creating a template as a copy of an existing one. When the dialog opens
 * with an oriTplId parameter, afterCreateNewData fills the source template and business entity
 * fields and proposes a number built from the source number. Choosing another source proposes a
 * new number, and a number the user types is forced to the kdprint_ prefix when
 * NumberCheckUtils.isKingdeeISV() is true. On OK the number is validated, and the copied data is
 * built by the builder that TplCopyFactory returns. The source's locale rows are then read from
 * t_svc_printmeta_l and the template is created through createPrintTemplate. On success the result
 * is logged, returned to the parent view and the dialog closes.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.designer.tplcopy.builder.ITplCopyBuilder;
import kd.bos.print.business.designer.tplcopy.factory.TplCopyFactory;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;

/**
 * Description:复制新增模版
 */
public class CopyPrintTplPlugin extends AbstractNewPrintTplPlugin {

    //复制新增的界面参数map里的参数Key
    private static final Log logger = LogFactory.getLog(CopyPrintTplPlugin.class);
    /**
     * Field keys on the dialog's model: the source template, its business entity, and the keys
     * read from the built copy data.
     */
    private static final String KEY_ORI_TPL = "oritpl";
    private static final String BIZ_ENTITY = "bizentity";
    private static final String ID = "id";
    private static final String FORM_ID = "formId";
    private static final String ENTITY_ID = "entityId";
    /**
     * Locale table that queryLocalValueMap reads by the source template id.
     */
    private static final String TABLE_METADATA_L = "t_svc_printmeta_l";

    /**
     * 注册事件
     *
     * @param e event
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit bsdPrintTpl = this.getView().getControl(KEY_ORI_TPL);
        bsdPrintTpl.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map configinfo = this.getView().getFormShowParameter().getCustomParams();
        if (configinfo != null) {
            // A missing parameter yields null, which is still set on the source template field
            // before the lookup below.
            String oriTplId = (String) configinfo.get("oriTplId");
            this.getModel().setValue(KEY_ORI_TPL, oriTplId);
            //获取原始模板的业务实体,设置回新模板
            PrintMetadata oriPrintMetadata = PrintMetadataUtil.getPrintMetadata(oriTplId);
            // Without source metadata only the source field is set; the business entity and number
            // stay empty.
            if (null == oriPrintMetadata) {
                //oriprintMetadata为null，设置业务实体等将产生exception
                logger.error("CopyPrintTplPlugin afterCreateNewData error, oriPrintMetadata is null, oriTplId:{}", oriTplId);
                return;
            }
            // The business entity field takes the source template's form id, and setModelValue
            // then derives the proposed number.
            this.getModel().setValue(BIZ_ENTITY, oriPrintMetadata.getFormId());
            this.setModelValue();
        }
    }

    /**
     * 值改变事件
     *
     * @param e PropertyChangedArgs event
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        if (KEY_ORI_TPL.equals(property)) {
            this.setModelValue();
        } else if (KEY_NUMBER.equals(property)) {
            Object value = this.getModel().getValue(KEY_NUMBER);
            if (StringUtils.isNotBlank(value)) {
                String tplNum = String.valueOf(value);
                //金蝶ISV下模板编码须以kdprint_开头
                if (NumberCheckUtils.isKingdeeISV() && !tplNum.startsWith("kdprint_")) {
                    tplNum = "kdprint_" + tplNum;
                    this.getModel().setValue(KEY_NUMBER, tplNum);
                }
            }
        }
    }

    @Override
    protected String genTplNumber(String number) {
        // For example, a source number "sales_tpl" gives "sales_tpl_copy".
        return number + "_copy";
    }

    private void setModelValue() {
        DynamicObject oriTplObj = (DynamicObject) this.getModel().getValue(KEY_ORI_TPL);
        // An empty source field leaves the current number untouched.
        if (ObjectUtils.isEmpty(oriTplObj))
            return;
        String number = (String) oriTplObj.get("number");
        String tplNum = this.genTplNumber(number);

        //校验生成kdprint_ 开头的编码
        boolean withKdPrefix = tplNum.startsWith("kdprint_");
        if (NumberCheckUtils.isKingdeeISV()) {
            if (!withKdPrefix)
                tplNum = "kdprint_" + tplNum;
        } else if (withKdPrefix)
            tplNum = tplNum.replaceFirst("kdprint_", "");

        this.getModel().setValue(KEY_NUMBER, tplNum);
    }

    /**
     * 按钮对应点击事件
     *
     * @param evt eventobject
     */
    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        // The key is lowercased before matching, so it compares against the lower-case button
        // constants.
        String key = c.getKey().toLowerCase();
        switch (key) {
            case BTN_CANCEL:
                this.getView().close();
                break;
            case BTN_OK:
                this.newPrintTpl();
                break;
            default:
                break;
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
    }

    private void newPrintTpl() {
        Map result;
        try {
            ILocaleString name = (ILocaleString) this.getModel().getValue(KEY_NAME);
            String number = (String) this.getModel().getValue(KEY_NUMBER);

            //校验编码前缀
            Tuple<Boolean, String> checkResult = NumberCheckUtils.validateIsv(number);
            if (!checkResult.item1) {
                this.getView().showTipNotification(checkResult.item2);
                return;
            }
            //校验编码
            checkResult = NumberCheckUtils.validate(number);
            if (!checkResult.item1) {
                this.getView().showTipNotification(checkResult.item2);
                return;
            }

            //构建复制需要的meta数据
            ITplCopyBuilder tplCopyBuilder = TplCopyFactory.getBuilder(getModel(),getView());
            if (null == tplCopyBuilder) {
                logger.error("create tplCopyBuilder error, tplCopyBuilder is null");
                throw new KDBizException("create tplCopyBuilder error, tplCopyBuilder is null");
            }
            // The built map supplies entityId, formId, the source id and the copied paper, pages,
            // plugins and data sources.
            Map resultMetedata = tplCopyBuilder.build();
            //生成模板
            result = createPrintTemplate(number, name, (String) resultMetedata.get(ENTITY_ID), (String) resultMetedata.get(FORM_ID), resultMetedata, queryLocalValueMap(resultMetedata));
            String preDescription = String.format("编码%s，",number);
            PrintOpLogUtils.addLog(this.getView().getParentView(),preDescription,PrintOpLogMsgEnum.TPL_COPY);
        } catch (Exception e) {
            this.getView().showTipNotification(e.getMessage());
            return;
        }
        // This is reached only when creation succeeded, so the parent receives the map holding
        // success, tplId and printV.
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * 查询源模板的多语言数据
     *
     * @param resultMetadata 复制构建的模板数据
     * @return 多语言数据，key:localeId val:data
     */
    private Map<String, String> queryLocalValueMap(Map resultMetadata) {
        //获取源模板的id号
        Object id;
        // If the built data has no id, null is passed as the locale map.
        if((id=resultMetadata.get("id"))==null) return null;
        //查询源模板的多语言数据
        String select = String.format("select flocaleid,fdata from %s where fid = ?", TABLE_METADATA_L);
        // Rows with a null locale id or null data are skipped; if a locale id appears twice, the
        // later row overwrites the earlier one.
        return DB.query(DBRoute.basedata, select, new SqlParameter[]{new SqlParameter("fid", java.sql.Types.VARCHAR, id.toString())}, res -> {
            Map<String, String> localValueMap = new HashMap<>(8);
            while (res.next()) {
                String localId, localData;
                if ((localId = res.getString(1)) != null && (localData = res.getString(2)) != null) {
                    localValueMap.put(localId, localData);
                }
            }
            return localValueMap;
        });
    }
}
