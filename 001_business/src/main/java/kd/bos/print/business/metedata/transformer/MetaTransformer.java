/*
 * Upgrades an old-format print template (kd.bos.metadata.form.PrintMetadata) into the new print
 * metadata model and scores how well the upgrade went. transform runs transformControl first. That
 * step reshapes the old control tree in place (duplicate keys, data grid row roles, cell contents,
 * background colours, nested grids), converts each control through GenericConversionService and
 * collects everything in a shared context map. initNewMeta then copies base data and reference
 * data sources into the result, reading keys that transformControl stored. The paper is converted
 * on its own, all converted controls become a single page, and setCompatibilityAndDesc turns the
 * collected ConversionException entries into a score, a conversion rate and a difference text.
 */
package kd.bos.print.business.metedata.transformer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.print.control.Amount;
import kd.bos.metadata.print.control.Barcode;
import kd.bos.metadata.print.control.BaseContainer;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.BaseGrid;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.DataGrid;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.metadata.print.control.Image;
import kd.bos.metadata.print.control.Label;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.metadata.print.control.SubDataGrid;
import kd.bos.metadata.print.control.Text;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.facade.ITemplateUpgradeFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.datasource.DataSourceInfo;
import kd.bos.print.business.designer.datasource.PrtDataSourceUtil;
import kd.bos.print.business.metedata.bean.MetaUpdatReport;
import kd.bos.print.business.metedata.bean.MetaUpdateResult;
import kd.bos.print.business.metedata.transformer.convert.ConversionException;
import kd.bos.print.business.metedata.transformer.convert.ConversionUtils;
import kd.bos.print.business.metedata.transformer.convert.converter.ConvertResult;
import kd.bos.print.business.metedata.transformer.convert.support.GenericConversionService;
import kd.bos.print.business.metedata.transformer.convert.support.PaperConverter;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Converts between the two PrintMetadata types named in the type arguments. An instance holds only
 * the logger and one conversion service, so all per-run data lives in the context map that
 * transformControl builds.
 */
@SuppressWarnings("unchecked")
public class MetaTransformer extends Transformer<PrintMetadata, kd.bos.print.api.metedata.PrintMetadata> {


    private static final Log log = LogFactory.getLog(BosPrintBusinessServiceImpl.class);
    /**
     * Dispatches each old control to its matching converter in transformControl; it is created
     * once per transformer and reused for every control.
     */
    private GenericConversionService genericConversionService;

    /**
     * Only builds the conversion service; the checked exceptions are part of the signature, so
     * callers must handle them.
     */
    public MetaTransformer() throws InstantiationException, IllegalAccessException {
        genericConversionService = new GenericConversionService();
    }

    //初始化基础信息
    private void initNewMeta(PrintMetadata source, kd.bos.print.api.metedata.PrintMetadata result, Map ctx) {
         // Copies matching bean properties from the old metadata onto the new result (BeanUtils
         // takes the destination first); a failed copy is only logged and the upgrade continues.
         // This must run after transformControl, because the plugin error below goes into the
         // context's "error" list and the reference filter reads "dataBaseInfo", both stored
         // there.
         try {
                BeanUtils.copyProperties(result,source);
        } catch (Exception e) {
            log.error(e);
        }
        // Stored in the context so setCompatibilityAndDesc can later fill in its score, rate and
        // fix tips.
        MetaUpdatReport metaUpdatReport=new MetaUpdatReport();
        ctx.put("report", metaUpdatReport);
        result.setVersion("2");
        // Three-state result: null means no upgrade facade answered, so the old template's own
        // plugin list decides below.
        Boolean hasCalcPlugin = null;

        List<ITemplateUpgradeFacade> upgradeFacades = PrtFacadeFactory.getAllTemplateUpgradeFacades();
        // A facade returning null is ignored, true ends the search with a plugin found, and false
        // records "no plugin" but keeps asking, so a later true still wins. Example: answers null,
        // false, true give true; null, false give false.
        for (ITemplateUpgradeFacade facade : upgradeFacades) {
            Boolean existBizPlugin = facade.notifyByPluginUpgrade(source.getId());
            if (existBizPlugin == null) {
                continue;
            } else if (existBizPlugin) {
                hasCalcPlugin = true;
                break;
            } else {
                hasCalcPlugin = false;
            }
        }
        // An error is raised when a facade reports a plugin, or, with no facade answer at all,
        // when the root has a non-empty plugin list; an explicit false from a facade suppresses
        // that fallback check.
        if((hasCalcPlugin==null&&source.getRootAp().getPlugins()!=null&&source.getRootAp().getPlugins().size()>0)||(hasCalcPlugin!=null&&hasCalcPlugin)){
            ConversionException conversionException=new ConversionException(source.getRootAp().toString(),
                    ResManager.loadKDString("存在插件", "MetaTransformer_3", "bos-print-business"),
                    "error",
                    ResManager.loadKDString("不可调整", "MetaTransformer_1", "bos-print-business"),
                    ResManager.loadKDString("模板存在插件，目前暂不支持插件的转换", "MetaTransformer_4", "bos-print-business"),5);
            MetaTransformer.setError(conversionException, ctx);
            // These 1-of-1 counts are overwritten later by setCompatibilityAndDesc.
            metaUpdatReport.setControlsNum(1);
            metaUpdatReport.setErrorControlsNum(1);
        }

        // Rebuilds the reference query data source list for the result, adding entity id and form
        // id to each kept entry. A blank value leaves an empty list, which is serialised as "[]".
        String json=source.getRootAp().getRefQueryDataSource();
        List<Map> refDsMapList =new ArrayList<>();
        if(StringUtils.isNotBlank(json)){
             refDsMapList =(List<Map>) SerializeUtils.fromJsonString(json,List.class);
            Iterator<Map> itor = refDsMapList.iterator();
            while(itor.hasNext()){
                Map map=itor.next();
                String refDsNumber = (String)map.get("number");
                String refDsId= MetadataDao.getIdByNumber(refDsNumber,MetaCategory.Entity);
                map.put("entityId",refDsId);
                map.put("formId",refDsNumber);
                DataSourceInfo refDS = PrtDataSourceUtil.buildDataSource(refDsId);
                //主数据源去除，相同的数据源不保存，不支持
                if(refDsId.equals(source.getEntityId())||StringUtils.equals(refDS.getFormId(),String.valueOf(ctx.get("dataBaseInfo")))){
                    itor.remove();
                }else {
                    // Each kept entry overwrites the previous one under this single key, so only
                    // the last remains.
                    ctx.put("refDS", refDS);
                }
            }
        }
        String refJson = JSON.toJSONString(refDsMapList);


        result.setRefDs(refJson);
        // The localised name is collapsed to a single string by ConversionUtils; formId is then
        // looked up from the entity id already on the result.
        result.setName(ConversionUtils.getNameByLocaleString(source.getName()));
        String formId = MetadataDao.getNumberById(result.getEntityId());
        result.setFormId(formId);

        result.setType("PrintMetadata");
    }

    /**
     * Appends to the "error" list that transformControl puts in the context; a map without that
     * list makes this throw NullPointerException, so every caller here runs during or after
     * transformControl.
     */
    public static void setError(ConversionException e, Map map) {
        List<ConversionException> errors = (List<ConversionException>) map.get("error");
        errors.add(e);
    }

    //转换纸张信息
    private ConvertResult transformPaper(PrintMetadata source, kd.bos.print.api.metedata.PrintMetadata result) {
        // Paper settings come only from the old template's root container; the result parameter is
        // not read.
        PaperConverter paperConverter = new PaperConverter();
        return paperConverter.convert(source.getRootAp());
    }

    //按明细行位置区分标题行、数据行和合计行，分组行记录为需手工处理
    private  boolean fixDataGridByStat(DataGrid dataGrid,Map context){
        // Returns whether any row lies after the detail row; transformControl stores this as
        // "hasStatRow" plus the grid key. Example with rows at indexes 0, 1, 2 and the detail row
        // at 1: row 0 becomes Normal, row 1 Detail and row 2 Statistic. With no detail row the
        // index falls back to 0, so row 0 becomes Detail and every later row Statistic.
        boolean hasStatRow=false;
        int detailRowIndex=findDetailRowIndex(dataGrid.get());
        for(BaseControl baseControl:dataGrid.get()){
            if(baseControl instanceof DataRow){
                DataRow dataRow=(DataRow)baseControl;
                // A case-sensitive substring match; group rows are still classified by position
                // below and only add a manual-fix entry.
                if(dataRow.getRowType().contains("group")){
                    ConversionException conversionException=new ConversionException(
                            baseControl.toString(),ResManager.loadKDString("数据表格分组行", "MetaTransformer_5", "bos-print-business"), "manual",
                            ResManager.loadKDString("需在新模板中自行添加分组行", "MetaTransformer_6", "bos-print-business")
                            ,ResManager.loadKDString("分组行不支持升级", "MetaTransformer_7", "bos-print-business"),1);
                    MetaTransformer.setError(conversionException,context);
                }
                if(baseControl.getIndex()>detailRowIndex) {
                    hasStatRow=true;
                    baseControl.setName(new LocaleString(ResManager.loadKDString("合计行", "MetaTransformer_8", "bos-print-business")));
                    dataRow.setRowType("Statistic");
                    List<BaseControl<?>> controls=((DataRow) baseControl).get();
                    for(BaseControl cellControl:controls){
                        if(cellControl instanceof DataCell){
                            DataCell dataCell=(DataCell)cellControl;
                            // Every statistic cell ends with cell type "stat". A text cell with no
                            // child controls but a bind field loses its binding and stat type. A
                            // cell holding exactly one control clears its stat range and stat
                            // type, and other cells keep their stat settings.
                            if(CollectionUtils.isEmpty(dataCell.get())&&cellControl.getBindField()!=null&&"text".equals(dataCell.getCellType())){
                                cellControl.setBindField(null);
                                dataCell.setStatType("");
                            }else if(dataCell.get()!=null&&dataCell.get().size()==1){
                                dataCell.setStatRange("");
                                dataCell.setStatType("");
                            }
                            dataCell.setCellType("stat");
                        }
                    }
                }else if (baseControl.getIndex() < detailRowIndex) {
                    baseControl.setName(new LocaleString(ResManager.loadKDString("标题行", "MetaTransformer_9", "bos-print-business")));
                    dataRow.setRowType("Normal");
                } else {
                    baseControl.setName(new LocaleString(ResManager.loadKDString("数据行", "MetaTransformer_10", "bos-print-business")));
                    dataRow.setRowType("Detail");
                }
            }
        }
        return hasStatRow;
    }

    /**
     * Returns the index of the first row whose type is exactly "detail" (lower case), or 0 when
     * there is none; fixDataGridByStat then treats that index as the detail position.
     */
    private  int findDetailRowIndex(List<BaseControl<?>> controls){
        for (BaseControl baseControl : controls) {
            if (baseControl instanceof DataRow) {
                DataRow dataRow = (DataRow) baseControl;
                if ("detail".equals(dataRow.getRowType())) {
                    return dataRow.getIndex();
                }
            }
        }
        return 0;
    }

    // 判断key是否已存在，不存在时加入集合
    private boolean duplicateEntry(String key, Set set) {
        // Detects insertion from the change in set size and returns true when the key was already
        // present. Example: adding "a" to {"a"} leaves the size at 1, so the result is true.
        int size = set.size();
        set.add(key);
        if (set.size() > size) {
            return false;
        }
        return true;
    }

    //转换控件
    private Map transformControl(String newTplId, PrintMetadata source, kd.bos.print.api.metedata.PrintMetadata result) {
        // Builds the context map returned to transform and reshapes the old controls in place
        // before converting them. Keys written include "dataSourceInfo", "error", "entityId",
        // "sourceKey", "paperId", "refDS" plus a number, each grid id mapped to its last row,
        // "hasStatRow" plus a grid key, "mapItems", "hasSub", "dataBaseInfo" and finally "pages".
        List<BaseControl<?>> items = source.getItems();
        // Ids of controls that fixDataGridCell folds into their data cell; the conversion loop
        // skips them. The list stays empty if the reflective block fails.
        List<String> undoids = new ArrayList<>(16);
        Class printMetadata = null;
        try {
            // The old class is loaded by name so its private "mapItems" field can be read
            // reflectively; if the class cannot be found the whole upgrade stops with
            // KDBizException.
            printMetadata = Class.forName("kd.bos.metadata.form.PrintMetadata");
        } catch (ClassNotFoundException e) {
            log.error(e);
            throw new KDBizException("MetaTransformer transformControl class forName kd.bos.metadata.form.PrintMetadata not found");
        }
        Map<String, BaseControl<?>> mapItems = null;
        Map<String, Object> context = new HashMap<>();
        // 组合数据源信息
        DataSourceInfo dataSourceInfo = PrtDataSourceUtil.buildDataSource(source.getEntityId(), true);
        context.put("dataSourceInfo", dataSourceInfo);//主数据源
        context.put("error", new ArrayList<ConversionException>());
        context.put("entityId",source.getEntityId());
        context.put("sourceKey",source.getKey());
        context.put("paperId", source.getRootAp().getId());

        // 加载关联查询的数据源信息
        refDsProcess(source, context, dataSourceInfo);

        //自定义数据源转换
        customDsProcess(source, result);
        // One counter is shared by all duplicate keys in the template, so suffixes keep growing
        // across different keys.
        int n = 0;
        try {
            Field field;
            // getDeclaredField throws instead of returning null when the field is missing, so the
            // catch below handles that case. The reshaping then does not run, and conversion
            // proceeds on the untouched controls with an empty skip list.
            if ((field = printMetadata.getDeclaredField("mapItems")) != null) {
                ReflectionUtils.makeAccessible(field);
                //key重复时追加序号
                Set<String> controlCodeSet = new HashSet<>();
                // Id-to-control lookup that fixDataGridCell uses to find a cell's row and grid; it
                // is also placed in the context for the converters.
                mapItems = (Map<String, BaseControl<?>>) field.get(source);
                //undoids 获取无需更新控件的id,单元格 合计等
                undoids = fixDataGridCell(items,mapItems);
                for (BaseControl baseControl : items) {
                   // Keys must be unique in the new template, so a key seen before gets "@" and
                   // the running counter appended. Example: three controls keyed "a" become "a",
                   // "a@0" and "a@1". Renamed keys are not added to the set.
                   if(duplicateEntry(baseControl.getKey(),controlCodeSet)){
                       String key = baseControl.getKey() + "@" + n + "";
                       baseControl.setKey(key);
                       n++;
                   }
                    // Sub data grids are still converted; they only add a manual-fix entry.
                    if(baseControl instanceof SubDataGrid){
                        ConversionException conversionException=new ConversionException(
                                baseControl.toString(),ResManager.loadKDString("子数据表单转换异常", "MetaTransformer_11", "bos-print-business"), "manual",
                                ResManager.loadKDString("需自行调整", "MetaTransformer_12", "bos-print-business")
                                ,ResManager.loadKDString("子数据表格升级存在差异，可在画布中重新调整", "MetaTransformer_13", "bos-print-business"),5);
                        MetaTransformer.setError(conversionException,context);
                    }
                    // 表格背景色
                    if(baseControl instanceof BaseGrid){
                        BaseGrid baseGrid=(BaseGrid)baseControl;
                        // Records the grid's last row under the grid id before this grid's rows
                        // are reclassified.
                        setGridInfo((BaseGrid)baseControl,context);
                        // Only grids with their own background colour push it down to cells that
                        // have none.
                        if(baseControl.getBackColor()!=null){
                            fixGridBackColor(baseGrid);
                        }
                        if(baseControl instanceof DataGrid) {
                            DataGrid dataGrid = (DataGrid) baseControl;
                            boolean hasStatRow=fixDataGridByStat(dataGrid,context);
                            context.put("hasStatRow"+dataGrid.getKey(),hasStatRow);
                        }
                    }
                    //设置行的autoheight
                    if (baseControl instanceof LayoutRow || baseControl instanceof DataRow) {
                        setTransformRow(baseControl);
                    }
                }
                // Stored only after the loop, so converters see keys already de-duplicated and
                // rows already reclassified.
                context.put("mapItems", mapItems);
                context.put("hasSub", false);
                setDataBaseInfo(source,context);
            }
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            log.error(e.getMessage());
        }

        // Second pass: every control in items order, rows and cells included, is converted on its
        // own unless its id is in undoids.
        List<ConvertResult<Control>> pages =new ArrayList<>();
        List<ITemplateUpgradeFacade> facades = PrtFacadeFactory.getAllTemplateUpgradeFacades();
        boolean hasInnerGrid=false;
        for (BaseControl baseControl : items) {
            // 控件转换之后，得到转换错误信息，加入错误列表，合并到最终转换结果中
            String bcPid = baseControl.getParentId();
            String apId = source.getRootAp().getId();
            List<ConversionException> errors = new ArrayList<>();
            // A grid whose parent is not the root container is nested in another layout.
            // fixInnerGrid moves it to absolute paper coordinates and reparents it to the root,
            // and hasInnerGrid limits the informational entry to the first such grid.
            if (baseControl instanceof BaseGrid&&!bcPid.equals(apId)&&!(baseControl instanceof SubDataGrid)) {
                fixInnerGrid(source,(BaseGrid)baseControl);
                if(!hasInnerGrid) {
                    ConversionException conversionException = new ConversionException(
                            baseControl.toString(), ResManager.loadKDString("网格嵌套", "MetaTransformer_14", "bos-print-business"), "manual",
                            ResManager.loadKDString("无影响", "MetaTransformer_15", "bos-print-business")
                            , ResManager.loadKDString("表格嵌套：所有表格容器提取到画布层作为独立控件", "MetaTransformer_16", "bos-print-business"), 0);
                    MetaTransformer.setError(conversionException, context);
                    hasInnerGrid=true;
                }
            }

            if(baseControl instanceof Image){
                Image image=(Image)baseControl;
                // The new template id is placed in the image's script field, which goes to the
                // converter along with the control.
                image.setScript(newTplId);
            }

            try {
                // A null convert result adds nothing to pages and records no error.
                if(isNeedUpdate(undoids,baseControl.getId())){
                    //转换该控件
                    ConvertResult<Control> convertResult = (ConvertResult) this.genericConversionService.convert(baseControl, context);
                    if (convertResult != null) {
                        // fixControl and the facades' afterCtrlConvert hook both run on the
                        // converted result before it is added to pages; the facades receive the
                        // result, the context and the source control.
                        fixControl(convertResult.getTarget());
                        // 转换异常结果以转换结果追加
                        convertResult.getErrors().addAll(errors);
                        if (!CollectionUtils.isEmpty(facades)) {
                            Map<String, Object> params = new HashMap<>(4);
                            params.put("convertResult", convertResult);
                            params.put("context", context);
                            params.put("sourceControl", baseControl);
                            facades.stream().forEach(item -> {
                                item.afterCtrlConvert(params);
                            });
                        }
                        pages.add(convertResult);
                    }
                }
            } catch (Exception e) {
                log.error(e.getMessage());
                MetaTransformer.setError(new ConversionException(baseControl.toString(),
                        ResManager.loadKDString("控件转换异常", "MetaTransformer_19", "bos-print-business"), "manual",
                        ResManager.loadKDString("需自行调整", "MetaTransformer_12", "bos-print-business"),
                        ResManager.loadKDString("控件转换失败，需在新模板中重新添加", "MetaTransformer_20", "bos-print-business"), 1), context);
            }
        }
        context.put("pages", pages);
        return context;
    }

    //关联查询数据源，与主数据源相同的记录为错误
    private void refDsProcess(PrintMetadata source, Map<String, Object> context, DataSourceInfo dataSourceInfo) {
        // Parses the raw JSON list whose entries carry a "number". Unlike initNewMeta it removes
        // nothing and adds no ids; it only records errors or context keys. Example: an entry
        // numbered x whose form differs from the main one is stored under "refDSx".
        String json=source.getRootAp().getRefQueryDataSource();
        List<Map> refDsMapList =null;
        if(StringUtils.isNotBlank(json)){
            refDsMapList =(List<Map>) SerializeUtils.fromJsonString(json,List.class);
            for(Map map: refDsMapList){
                String refDsNumber = (String)map.get("number");
                String refDsId= MetadataDao.getIdByNumber(refDsNumber,MetaCategory.Entity);
                DataSourceInfo refDS = PrtDataSourceUtil.buildDataSource(refDsId);
                if(StringUtils.equals(dataSourceInfo.getFormId(),refDS.getFormId())){
                 //与主数据源相同的数据源不支持，记录到错误列表
                    ConversionException conversionException=new ConversionException(
                            source.getRootAp().toString(), ResManager.loadKDString("关联数据源不支持与主数据源相同", "MetaTransformer_18", "bos-print-business"), "manual",
                            ResManager.loadKDString("需自行调整", "MetaTransformer_12", "bos-print-business")
                            ,ResManager.loadKDString("关联数据源不支持与主数据源相同", "MetaTransformer_18", "bos-print-business"),5);
                    MetaTransformer.setError(conversionException,context);
                }else{
                    context.put("refDS"+refDsNumber,refDS);
                }
            }
        }
    }

    //自定义数据源转换为新模板的数据源列表格式
    private void customDsProcess(PrintMetadata source, kd.bos.print.api.metedata.PrintMetadata result) {
        // Runs only when the root has a custom data source. Its JSON holds a "dsentry" list, and
        // each item carries a nested JSON string in "dsdata". Each item becomes a "dslist" entry
        // numbered from 1, keyed by its "number", with its fields numbered from 1 within it.
        String customDataSource = source.getRootAp().getCustomDataSource();
        if (customDataSource != null) {
            Map customMap = SerializeUtils.fromJsonString(customDataSource, Map.class);
            List<Map<String, Object>> oldCustoms = (List<Map<String, Object>>) customMap.get("dsentry");
            List<Map<String, Object>> newCustoms = new ArrayList<>(oldCustoms.size());
            int i = 1;
            for (Map<String, Object> oldCustom : oldCustoms) {
                oldCustom = (Map<String, Object>) SerializeUtils.fromJsonString(oldCustom.get("dsdata").toString(), Map.class);
                Map<String, Object> newCustom = new LinkedHashMap<>(5);
                newCustom.put("_Type_", "dslist");
                newCustom.put("name", oldCustom.get("name"));
                newCustom.put("seq", i++);
                newCustom.put("key", oldCustom.get("number"));
                List<Map<String, Object>> oldFieldItems = (List<Map<String, Object>>) oldCustom.get("queryfieldentry");
                List<Map<String, Object>> newFieldItems = new ArrayList<>(oldFieldItems.size());
                int j = 1;
                for (Map<String, Object> oldFieldItem : oldFieldItems) {
                    Map<String, Object> newFieldItem = new LinkedHashMap<>(5);
                    newFieldItem.put("seq", j++);
                    newFieldItem.put("_Type_", "fielditems");
                    // A missing datatype reads as an empty string and maps to Text. Example:
                    // {fieldname: qty, displayname: Quantity, datatype: integer} becomes {seq: 1,
                    // _Type_: fielditems, fieldtype: Number, fieldkey: qty, fieldname: Quantity}.
                    String datatype = oldFieldItem.getOrDefault("datatype", "").toString();
                    String newDataType;
                    switch (datatype) {
                        case "integer":
                        case "decimal":
                            newDataType = "Number";
                            break;
                        case "date":
                            newDataType = "Date";
                            break;
                        default:
                            newDataType = "Text";
                            break;
                    }
                    newFieldItem.put("fieldtype", newDataType);
                    // The old fieldname becomes the new key and the old displayname becomes the
                    // new name.
                    newFieldItem.put("fieldkey", oldFieldItem.get("fieldname"));
                    newFieldItem.put("fieldname", oldFieldItem.get("displayname"));
                    newFieldItems.add(newFieldItem);
                }
                newCustom.put("fielditems", newFieldItems);
                newCustoms.add(newCustom);
            }
            result.setCustomDs(SerializeUtils.toJsonString(newCustoms));
        }
    }

    /**
     * True when the id is not in the skip list; this is a linear scan, so its cost grows with the
     * number of folded cell controls.
     */
    private boolean isNeedUpdate(List<String> undoids, String id) {
        for(String unid : undoids){
            if(unid.equals(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Data source values may be a JSON object or a plain key, and both reduce to the key. Example:
     * {"key":"bill"} gives bill, and bill stays bill.
     */
    private String getDS(String ds){
        if(ConversionUtils.isJSONValid(ds)){
            JSONObject jsonObject=JSON.parseObject(ds);
            return jsonObject.getString("key");
        }
        return ds;
    }

    /**
     * Folds a data cell's single inner control into the cell and returns the ids of controls that
     * must not be converted separately. Only cells whose parent is a DataRow and that hold at
     * least one control are examined. A cell with several controls has all their ids returned
     * without any rewrite.
     */
    private List<String> fixDataGridCell(List<BaseControl<?>> items,Map<String, BaseControl<?>> mapItems){
        List<String> ids=new ArrayList<>();
        for(BaseControl baseControl:items){
            if(baseControl instanceof DataCell){
                DataCell dataCell=(DataCell) baseControl;
                BaseControl row=mapItems.get(dataCell.getParentId());
                if(row instanceof DataRow&&dataCell.get().size()>0){
                    if(dataCell.get().size()==1) {
                        DataRow dataRow = (DataRow) row;
                        BaseControl dataGrid = mapItems.get(dataRow.getParentId());
                        boolean updateFlag=true;
                        // Row types are matched case-sensitively as "detail", "Statistic" and
                        // "normal". For rows of any other type nothing is rewritten or skipped, so
                        // the inner control is still converted.
                        if("detail".equals(dataRow.getRowType())||"Statistic".equals(dataRow.getRowType())||"normal".equals(dataRow.getRowType())){
                             String gridDs = null;
                            String innerDs=null;
                            BaseControl innerControl = (BaseControl) dataCell.get().get(0);
                           // A NullPointerException while reading the two data sources, for
                           // example when the row has no parent grid, makes the cell ineligible
                           // for the Amount and Text rewrite.
                           try {
                               gridDs = getDS(dataGrid.getDataSource());
                               innerDs =getDS(innerControl.getDataSource());
                            }catch (NullPointerException ex){
                               updateFlag=false;
                           }
                            // By operator precedence this reads: the row is "normal", or the
                            // control is bound by field to the same data source key as the grid.
                            // Example: in a detail row, a Text bound by field to "bill" qualifies
                            // in a grid on "bill" but not in a grid on "other".
                            boolean controlBindField =  "normal".equals(dataRow.getRowType())||"field".equals(innerControl.getBindType()) && StringUtils.equals(innerDs,gridDs);
                            boolean controlBindText ="text".equals(innerControl.getBindType());
                            //重写DataCell
                            if (updateFlag&&innerControl instanceof Amount&&(controlBindField||controlBindText)) {
                                Amount amount = (Amount) innerControl;
                                resetDataGridCell(dataCell,amount);
                                ids.add(amount.getId());
                            }else if (updateFlag&&innerControl instanceof Text&&isUpdate(innerControl)&&(controlBindField||controlBindText)) {
                                Text text = (Text) innerControl;
                                resetDataGridCell(dataCell,text);
                                ids.add(text.getId());
                            }else if(!(innerControl instanceof BaseContainer)){
                                ids.add(innerControl.getId());
                            }
                        }
                    }else{
                        List<BaseControl<?>> baseControls= dataCell.get();
                        for(BaseControl bc:baseControls){
                            ids.add(bc.getId());
                        }
                    }
                }
            }
        }
        return ids;
    }
    /**
     * Rejects Barcode and Image controls and accepts everything else.
     */
    private boolean isUpdate(Object control){
        if(control instanceof Barcode){
            return false;
        }else if(control instanceof Image){
            return false;
        }else if(control instanceof Label){
        }
        return true;
    }
    /**
     * Copies binding, font, alignment, wrapping and format settings from the inner control onto
     * the cell. An Amount is also serialised whole to JSON in the cell's pre-script, and a Text
     * passes on its character-divide settings.
     */
    private void resetDataGridCell(DataCell dataCell,BaseControl baseControl){
        dataCell.setDataSource(baseControl.getDataSource());
        dataCell.setBindField(baseControl.getBindField());
        dataCell.setBackColor(baseControl.getBackColor());
        dataCell.setBindType(baseControl.getBindType());
        dataCell.setBold(baseControl.isBold());
        dataCell.setFontName(baseControl.getFontName());
        dataCell.setName(baseControl.getName());
        dataCell.setFontSize(baseControl.getFontSize());
        dataCell.setBindText(baseControl.getBindText());
        dataCell.setShrink(baseControl.isShrink());
        dataCell.setUnderLine(baseControl.isUnderLine());
        dataCell.setWrapText(baseControl.isWrapText());
        dataCell.setItalic(baseControl.isItalic());
        dataCell.setHorAlignment(baseControl.getHorAlignment());
        dataCell.setVerAlignment(baseControl.getVerAlignment());
        if(baseControl instanceof Amount){
            Amount amount=(Amount)baseControl;
            dataCell.setPreScript(JSONObject.toJSONString(amount));
        }else if(baseControl instanceof Text){
            Text text=(Text)baseControl;
            dataCell.setDivideModel(text.isDivideModel());
            dataCell.setDivideCharNums(text.getDivideCharNums());
            dataCell.setShowDivideLine(text.isShowDivideLine());
        }
        dataCell.setFormat(baseControl.getFormat());
    }
    // 提取表格网格上的背景色，赋同样的值给单元格
    private void fixGridBackColor(BaseGrid baseGrid){
        List<BaseControl<?>> controls=baseGrid.get();
        for(BaseControl baseControl:controls){
            // Only container children of the grid are visited, and only their direct children get
            // the colour; any colour already set on a cell is kept.
            if(baseControl instanceof BaseContainer){
                BaseContainer baseContainer=(BaseContainer) baseControl;
                List<BaseControl<?>> baseControls=baseContainer.get();
                if(baseControls.size()>0){
                    for(BaseControl cellControl:baseControls){
                        if(cellControl.getBackColor()==null){
                            cellControl.setBackColor(baseGrid.getBackColor());
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on each converted control: a new-model grid row of type Statistic is given the
     * localised statistic-row name.
     */
    private void fixControl(Control control) {
        if (control instanceof LayoutGridRow) {
            LayoutGridRow layoutGridRow = (LayoutGridRow) control;
            if("Statistic".equals(layoutGridRow.getRowType())){
                layoutGridRow.setName(new LocaleValue(ResManager.loadKDString("合计行", "MetaTransformer_8", "bos-print-business")));
            }
        }
    }

    /**
     * Stores the main entity's number under "dataBaseInfo"; initNewMeta compares reference data
     * sources against it, so it must be set before initNewMeta runs.
     */
    private void setDataBaseInfo(PrintMetadata source, Map ctx) {
        String numberById = loadMainDs(source.getEntityId());
        ctx.put("dataBaseInfo", numberById);
    }

    //行自动调整高度时，设置行内单元格文本换行显示
    private void setTransformRow(BaseControl baseControl) {
        // Callers pass only LayoutRow or DataRow, so the else branch can cast; the wrap setting
        // travels in each child's script field.
        if (baseControl instanceof LayoutRow) {
            LayoutRow layoutRow = (LayoutRow) baseControl;
            LocaleString localeString=layoutRow.getHeight();
            Float h=ConversionUtils.getNumByLocaleString(localeString);
            if(h<3.0f){
            }
            if (layoutRow.isAutoAdjustHeight()) {
                setCellTextOverFlowByRow(layoutRow.get(), "WrapLine");
            }
        } else {
            DataRow dataRow = (DataRow) baseControl;
            if (dataRow.isAutoAdjustHeight()) {
                setCellTextOverFlowByRow(dataRow.get(), "WrapLine");
            }
        }
    }

    /**
     * Overwrites the script of every direct child in the list.
     */
    private void setCellTextOverFlowByRow(List<BaseControl<?>> list, String textOverFlow) {
        for (Object object : list) {
            ((BaseControl)object).setScript(textOverFlow);
        }
    }

    /**
     * Stores, under the grid's id, the row that findLastRow returns.
     */
    private void setGridInfo(BaseGrid baseGrid,Map ctx){
        List<BaseControl<?>> bcs=baseGrid.get();
        ctx.put(baseGrid.getId(),findLastRow(bcs));
    }

    /**
     * Keeps only DataRow and LayoutRow children, orders them with ConversionUtils.sortControls and
     * returns the last one; a grid without rows makes get(-1) throw IndexOutOfBoundsException.
     */
    private BaseControl findLastRow(List<BaseControl<?>> baseControls){
        List<BaseControl<?>> rowList=baseControls.stream().filter(s-> s instanceof DataRow||s instanceof LayoutRow).collect(Collectors.toList());
        ConversionUtils.sortControls(rowList);
        return rowList.get(rowList.size()-1);
    }

    /**
     * Order matters: transformControl creates the context that initNewMeta writes its report and
     * plugin error into, and initNewMeta reads "dataBaseInfo" from it. All converted controls,
     * nested ones included, end up in one page list in items order.
     */
    @Override
    public MetaUpdateResult transform(String newTplId, PrintMetadata source, kd.bos.print.api.metedata.PrintMetadata result) {
        Map ctx = transformControl(newTplId, source, result);
        initNewMeta(source, result, ctx);
        Paper paper =(Paper) this.transformPaper(source, result).getTarget();
        // The paper takes the key already set on the result in initNewMeta.
        paper.setKey(result.getKey());
        result.setPaper(paper);
        List<ConvertResult<Control>> transformControls = (List<ConvertResult<Control>>) ctx.get("pages");
        List<List<Control>> pages = new ArrayList<>();
        List<Control> controlList = new ArrayList<>(transformControls.size());
        for (ConvertResult<Control> convertResult : transformControls) {
            Control control = convertResult.getTarget();
            controlList.add(control);
        }
        pages.add(controlList);
        result.setPages(pages);
        return metaUpdateResultHandler(source, transformControls, ctx);
    }

    /**
     * Identifies the result by the old template's id, root key and root name, then hands scoring
     * to setCompatibilityAndDesc.
     */
    private MetaUpdateResult metaUpdateResultHandler(PrintMetadata source, List<ConvertResult<Control>> convertResults, Map ctx) {
        MetaUpdateResult metaUpdateResult = new MetaUpdateResult();
        metaUpdateResult.setTplId(source.getId());
        metaUpdateResult.setTplCode(source.getRootAp().getKey());
        metaUpdateResult.setTplName(source.getRootAp().getName());
        setCompatibilityAndDesc(metaUpdateResult, convertResults, ctx);
        return metaUpdateResult;
    }

    /**
     * Scores the upgrade from two sources: document-level entries in the context's "error" list,
     * and the per-control errors attached to each convert result.
     */
    private void setCompatibilityAndDesc(MetaUpdateResult metaUpdateResult, List<ConvertResult<Control>> convertResults, Map ctx){
        StringBuilder sb = new StringBuilder();
        MetaUpdatReport metaUpdatReport=(MetaUpdatReport) ctx.get("report");
        metaUpdateResult.setMetaUpdatReport(metaUpdatReport);
        double paperError = 0;
        double tplError=0;
        int controlError = 0;
        HashMap<String, List<ConversionException>> fixTips=metaUpdatReport.getFixTips();
        List<ConversionException> errors=(List<ConversionException>) ctx.get("error");
        // 加载页签报告错误
        for (ConversionException conversionException : errors) {
            sb.append(conversionException.getMessage()).append(';');
            // Entries named as custom data source or plugin errors are not summed; any number of
            // them together add a flat 5. Every other entry adds its own weight.
            if(!ResManager.loadKDString("自定义数据源", "MetaTransformer_0", "bos-print-business").equals(conversionException.getName())&&!ResManager.loadKDString("存在插件", "MetaTransformer_3", "bos-print-business").equals(conversionException.getName())){
                paperError += conversionException.getWeight();
            }else{
                tplError=5;
            }
        }
        paperError=paperError+tplError;
        // 加载控件错误
        for (ConvertResult<Control> convertResult : convertResults) {
            Control control = convertResult.getTarget();
            List<ConversionException> errs = convertResult.getErrors();
            if (errs.size() > 0) {
                sb.append(control).append(':');
                StringBuilder controlName = new StringBuilder();
                controlName.append(control.getName().getLocaleValue()).append('-').append(control.getKey()).append(':');
                controlError++;
                for (ConversionException ce : errs) {
                    List<ConversionException> list=fixTips.get(ce.getConversionExceptionType());
                    controlName.append(ce.getMessage()).append(';');
                    list.add(ce);
                    sb.append(ce.getName()).append(";");
                }
            }
        }
        // Document-level entries all go into the "error" bucket, whatever their own type.
        fixTips.get("error").addAll(errors);
        // 计算兼容度
        BigDecimal oneH = new BigDecimal(100);
        // Score = max(0, 100 − paperError − controlError) / 100, rounded half-up to two places.
        // Example: weights 5 and 0 plus one plugin entry give paperError 10, and with 3 failing
        // controls the score is 87 / 100 = 0.87.
        double totalValue=100-paperError-controlError;
        BigDecimal total=BigDecimal.valueOf(totalValue<0?0:totalValue);
        BigDecimal compatibility = total.divide(oneH,2, RoundingMode.HALF_UP);
        BigDecimal rate;
        // Rate = successful results / all results to two places, or 1 when nothing was converted.
        // Example: 20 results with 3 failing give 17/20 = 0.85, shown as "17/20=0.85".
        if (convertResults.size() == 0) {
            rate = BigDecimal.ONE;
        } else {
            rate =  new BigDecimal(convertResults.size()-controlError).divide(new BigDecimal(convertResults.size()),2,RoundingMode.HALF_UP);
        }
        StringBuilder totals = new StringBuilder(ResManager.loadKDString("目前控件转换率为： ", "MetaTransformer_17", "bos-print-business"));
        // The control count is one more than the number of convert results, and it replaces the
        // counts set in initNewMeta.
        metaUpdatReport.setControlsNum(convertResults.size()+1);
        metaUpdatReport.setErrorControlsNum(controlError);
        totals.append(convertResults.size()-controlError).append('/').append(convertResults.size()).append('=').append(rate);
        // 分数
        metaUpdatReport.setScore(compatibility.toString());
        metaUpdatReport.setConversionRate(totals.toString());
        metaUpdateResult.setCompatibility(compatibility);
        // 差异点分析
        metaUpdateResult.setDifferenceAnalysis(sb.toString());
        metaUpdatReport.setGeneralRemark(sb.toString());

    }

    /**
     * Resolves the entity id to its number, which serves as the main data source key.
     */
    private String loadMainDs(String entityId) {
        return MetadataDao.getNumberById(entityId);
    }

    //把嵌套的表格往上提取到纸张
    private void fixInnerGrid(PrintMetadata source, BaseGrid layoutGrid){
        String  pid=layoutGrid.getParentId();
        source.getItem(pid);
        // The parent's absolute position plus the grid's own offset gives the new position,
        // written in mm. Example: a parent at (10, 20) and a grid at (5, 3) give "15.0mm" and
        // "23.0mm".
        Coordinate coordinate=findXY(source,layoutGrid.getParentId(),0);
        Float x=ConversionUtils.getNumByLocaleString(layoutGrid.getX());
        Float y=ConversionUtils.getNumByLocaleString(layoutGrid.getY());
        layoutGrid.setX(new LocaleString(coordinate.getX()+x+"mm"));
        layoutGrid.setY(new LocaleString(coordinate.getY()+y+"mm"));
        //子报表不处理
        if(!(layoutGrid instanceof SubDataGrid)){
            layoutGrid.setParentId(source.getRootAp().getId());
        }
    }

    /**
     * Walks up the parent chain from pid to the control directly under the root container, whose x
     * and y form the base. Each LayoutCell on the way adds its offset within its grid, and other
     * intermediate controls add nothing. Beyond 200 levels that call returns (-1, -1), and the
     * outer levels still add their cell offsets to it.
     */
    private   Coordinate findXY(PrintMetadata source, String pid, int depth){
        depth++;
        BaseControl baseControl = source.getItem(pid);
        String apId = source.getRootAp().getId();
        String x = baseControl.getX().getLocaleValue();
        String y = baseControl.getY().getLocaleValue();
        if (depth > 200) {
            Coordinate realCoordinate = new Coordinate();
            realCoordinate.setX(-1.0f);
            realCoordinate.setY(-1.0f);
            return realCoordinate;
        }
        if (apId.equals(baseControl.getParentId())) {
            Coordinate realCoordinate = new Coordinate();
            realCoordinate.setX(ConversionUtils.getNumByString(x));
            realCoordinate.setY(ConversionUtils.getNumByString(y));
            return realCoordinate;
        }
        Coordinate realCoordinate = findXY(source, baseControl.getParentId(), depth);
        if (baseControl instanceof LayoutCell) {
            Coordinate relativeCoordinate= findrelativeXY(source, source.getItem(baseControl.getParentId()),baseControl.getIndex());
            realCoordinate.setX(realCoordinate.getX() + relativeCoordinate.getX());
            realCoordinate.setY(realCoordinate.getY() + relativeCoordinate.getY());
        }
        return realCoordinate;
    }

    /**
     * Computes a cell's offset inside its grid; baseControl is the cell's row and the grid is that
     * row's parent. X sums the widths of columns indexed below the cell's index, and Y sums the
     * heights of rows (layout or data) indexed below the row's index. Example: column widths 20,
     * 30, 40 with cell index 2 give x 50; row heights 8, 10 with row index 1 give y 8.
     */
    private Coordinate findrelativeXY(PrintMetadata source, BaseControl baseControl,int index) {
        BaseGrid grid = (BaseGrid)source.getItem(baseControl.getParentId());
        List<BaseControl<?>> controls=grid.get();
        Coordinate coordinate=new Coordinate();
        Float relativeX=0.0f;
        Float relativeY=0.0f;
        for(BaseControl control:controls){
            if(control instanceof LayoutColumn){
                LayoutColumn col=(LayoutColumn) control;
                if(control.getIndex()<index) {
                    relativeX = relativeX + ConversionUtils.getNumByLocaleString(col.getWidth());
                }
            }
            if(control instanceof LayoutRow){
                LayoutRow row=(LayoutRow) control;
                if(control.getIndex()<baseControl.getIndex()) {
                    relativeY = relativeY + ConversionUtils.getNumByLocaleString(row.getHeight());
                }
            }
            if(control instanceof DataRow){
                DataRow row=(DataRow) control;
                if(control.getIndex()<baseControl.getIndex()) {
                    relativeY = relativeY + ConversionUtils.getNumByLocaleString(row.getHeight());
                }
            }
        }
        coordinate.setX(relativeX);
        coordinate.setY(relativeY);
        return coordinate;
    }
}
