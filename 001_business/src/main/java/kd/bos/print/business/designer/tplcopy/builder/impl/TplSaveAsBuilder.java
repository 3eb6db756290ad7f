/*
 * Copies a print template onto another business entity. It loads the data-source trees of both
 * entities through the design service, flattens them into maps keyed by dotted paths, and walks
 * every control on every page of the original template's metadata. Controls bound to fields that
 * also exist in the selected entity get their data-source key and display text rewritten to the
 * selected form's key and names. Bindings with no counterpart, reference data sources and approval
 * bindings the target cannot support are cleared, and grids are rekeyed with their sort settings
 * dropped. The metadata is edited in place, has its identity reset, and is returned as a Map built
 * from its JSON.
 */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.metedata.service.AbstractTplService;

/**
 * 模板另存
 */
public class TplSaveAsBuilder extends AbstractTplCopyBuilder {
    private static final Log logger = LogFactory.getLog(TplSaveAsBuilder.class);
    /**
     * String keys read from each data-source tree node map (DsType, IsDs, Key, IsField, Name,
     * Items) and from reference data-source entries (number); the other constants are codes
     * compared with a control's DsType, type, cell type or row type.
     */
    private static final String DS_TYPE = "DsType";
    private static final String IS_DS = "IsDs";
    private static final String KEY = "Key";
    private static final String IS_FIELD = "IsField";
    private static final String NAME = "Name";
    private static final String MAIN = "Main";
    private static final String CUSTOM = "Custom";
    private static final String SYS = "Sys";
    private static final String ENTRY = "Entry";
    private static final String Ref = "Ref";
    private static final String SUB_ENTRY = "Subentry";
    private static final String NUMBER = "number";
    private static final String ITEMS = "Items";
    private static final String DATA_GRID = "DataGrid";
    private static final String SUB_DATA_GRID = "SubDataGrid";
    private static final String DATA_CELL = "DataCell";
    private static final String CELL_TYPE_DETAIL = "Detail";
    private static final String CELL_TYPE_LAYOUT = "Layout";
    private static final String CELL_TYPE_STATISTIC = "Statistic";
    private static final String CELL_TYPE_GROUP = "Group";
    private static final String ROW_TYPE_GROUP = "Group";
    private static final String FORMULA = "Formula";
    private static final String WORKFLOW = "Workflow";

    /**
     * Supplies both data-source trees through loadDataSource in build.
     */
    private AbstractTplService designService;

    private String oriEntityId;

    private String seleEntityId;

    /**
     * Form id text that is replaced by seleFormNumber inside data-source keys, so that an original
     * key becomes the key the same node has in the selected tree.
     */
    private String oriFormId;

    private String seleFormNumber;

    /**
     * Name written in place of the original main data-source name when bind texts are rebuilt.
     */
    private String seleFormName;

    /**
     * Template metadata that build edits in place and then serializes as its result.
     */
    private PrintMetadata oriPrintMetadata;

    /**
     * New template key, set on both the metadata and its paper.
     */
    private String keyNumber;

    /**
     * Locale text used as the new paper name.
     */
    private OrmLocaleValue tplNameOLV;


    /**
     * Only stores the arguments; all work happens in build.
     */
    public TplSaveAsBuilder(AbstractTplService designService, String oriEntityId, String seleEntityId, String oriFormId, String seleFormNumber, String seleFormName, PrintMetadata oriPrintMetadata, String keyNumber, OrmLocaleValue tplName) {
        this.designService = designService;
        this.oriEntityId = oriEntityId;
        this.seleEntityId = seleEntityId;
        this.oriFormId = oriFormId;
        this.seleFormNumber = seleFormNumber;
        this.seleFormName = seleFormName;
        this.oriPrintMetadata = oriPrintMetadata;
        this.keyNumber = keyNumber;
        this.tplNameOLV = tplName;
    }

    /**
     * Returns an empty map without touching the metadata when either tree is empty. Otherwise it
     * mutates oriPrintMetadata and returns the Map read back from its JSON.
     */
    @Override
    public Map build() {
        // 加载原数据源树 及 选中数据源树
        List<Map> oriDs = designService.loadDataSource(oriEntityId,null,null,new OpResult());
        List<Map> seleDs = designService.loadDataSource(seleEntityId,null,null,new OpResult());
        // 没有数据源，返回空 Map
        if (CollectionUtils.isEmpty(oriDs) || CollectionUtils.isEmpty(seleDs)) {
            return new HashMap<>(16);
        }

        // 用于判断选中模板中的数据源，是否包含审批相关数据源
        Boolean seleDsWfFlag = includeWorkFlow(seleDs);
        // 选中数据源树平铺为 key -> 节点 的 Map
        Map<String, Map> seleAllFlatMap = convertTreeToFlat(seleDs,seleEntityId,false, false,null);

        // 原模板中在选中数据源里也存在的字段：原 key -> 选中数据源中的节点
        Map<String, Map> tplRetainKeyMap = convertTreeToFlat(oriDs,oriEntityId,true, true,seleAllFlatMap);
        // 原数据源树平铺为 key -> 节点 的 Map
        Map<String, Map> oriFlatMap = convertTreeToFlat(oriDs, oriEntityId, false, true, null);
        // 遍历原模板所有页面的控件，清理或替换数据源绑定
        List<List<Control>> allPages = oriPrintMetadata.getPages();
        // Both lookups need a main node whose DsType is a DsType enum value; otherwise they yield
        // null, and a null oriDsName later leaves bind texts unrenamed in handleBindTextAndDs.
        String oriDsName = getOriDsName(oriDs);
        // 主数据源 key
        String oriDsKey = getDsKey(oriDs);
        // seleDsKey prefixes every key in seleAllFlatMap, while tplRetainKeyMap and oriFlatMap are
        // keyed under the original main key; lookups into the selected map therefore first swap
        // the form id or the main key.
        String seleDsKey = getDsKey(seleDs);
        if (!CollectionUtils.isEmpty(allPages)) {
            // Sub-grid id to whether it still needs cleaning, shared across all pages. A grid is
            // added as true when it is met. A retained data cell flips it to false only if the
            // parent id is already present, so a cell seen before its grid leaves no mark.
            Map<String, Boolean> subGridCleanMap = new HashMap<>(16);
            for (List<Control> fieldsPerPage : allPages) {
                if (CollectionUtils.isEmpty(fieldsPerPage)) {
                    continue;
                }
                for (Control fieldC : fieldsPerPage) {
                    if (null == fieldC) {
                        continue;
                    }
                    String type = fieldC.getType();
                    // 元素中 数据源 DsType 处理
                    if (fieldC instanceof BaseDsControl) {
                        BaseDsControl fieldBDC= (BaseDsControl) fieldC;
                        // 数据源Key
                        String dataSource = fieldBDC.getDataSource();
                        // 绑定字段
                        String bindField = fieldBDC.getBindField();
                        // 数据源类型
                        String dsType = fieldBDC.getDsType();
                        LocaleValue<String> bindText = fieldBDC.getBindText();
                        // Joined the same way as the flattened tree keys; string concatenation
                        // turns a null part into the text null, which matches no tree key.
                        String matchKey = dataSource + "." + bindField;
                        // Controls with no data source, field or type but with a bind text only
                        // get group-row and merge cleanup, then skip every later step, including
                        // the formula step.
                        if (StringUtils.isEmpty(dataSource) && StringUtils.isEmpty(bindField) && null != bindText && StringUtils.isEmpty(dsType)) {
                            // 清除分组行的绑定字段及文本
                            if (fieldBDC instanceof LayoutGridRow) {
                                LayoutGridRow fieldLGR = (LayoutGridRow) fieldBDC;
                                String rowType = fieldLGR.getRowType();
                                // Only rows whose row type is Group lose their binding; other rows
                                // keep it.
                                if (StringUtils.isNotEmpty(rowType) && ROW_TYPE_GROUP.equals(rowType)) {
                                    fieldLGR.setBindField("");
                                    fieldLGR.setBindText(new LocaleValue(""));
                                }
                                // 清理数据块行的合并设置
                                if (fieldLGR instanceof DataGridRow) {
                                    DataGridRow fieldDGR = (DataGridRow) fieldLGR;
                                    cleanMerge(fieldDGR);
                                }
                            }
                            // 未绑定数据源的控件不再处理
                            continue;
                        }
                        // 系统数据源数据直接跳过
                        if (SYS.equals(dsType)) {
                            continue;
                        }
                        // This case does not continue, so the control still reaches the rebinding,
                        // text and formula steps below.
                        if (StringUtils.isEmpty(dataSource) && StringUtils.isNotEmpty(bindField) && null != bindText && StringUtils.isNotEmpty(dsType)) {
                            // 未绑定数据源但有绑定字段的分组行，清空其绑定
                            if (fieldBDC instanceof LayoutGridRow) {
                                LayoutGridRow fieldLGR = (LayoutGridRow) fieldBDC;
                                String rowType = fieldLGR.getRowType();
                                if (StringUtils.isNotEmpty(rowType) && ROW_TYPE_GROUP.equals(rowType)) {
                                    fieldLGR.setBindField("");
                                    fieldLGR.setBindText(new LocaleValue(""));
                                    // DsType is cleared on the row object; the local dsType used
                                    // by the later steps keeps the value read earlier.
                                    fieldLGR.setDsType("");
                                }
                            }
                        }
                        // Only controls with a data source, a bind text and a type are rebound
                        // here. A Custom type leaves the loop at once, so its view text and
                        // formula data are never touched.
                        if (StringUtils.isNotEmpty(dataSource) && null != bindText && StringUtils.isNotEmpty(dsType)) {
                            // 清除与原模板单据相关的引用数据源
                            if (Ref.equals(dsType)) {
                                cleanBaseDsControl(fieldBDC);
                            } else if (DsType.Approveactivity.getCode().equals(dsType) || DsType.Approveline.getCode().equals(dsType)) {
                                // 依赖选中模板是否存在审批相关数据源
                                if (!seleDsWfFlag) {
                                    // 选中模板不包含审批相关数据源，直接清理掉
                                    cleanBaseDsControl(fieldBDC);
                                } else {
                                    // 包含审批相关数据源,需要重新处理key和文字
                                    handleBindTextAndDs(oriDsName, fieldBDC, dataSource, bindText, matchKey,seleDsKey,seleAllFlatMap);
                                }
                            } else if (MAIN.equals(dsType) || ENTRY.equals(dsType) || SUB_ENTRY.equals(dsType)) {
                                // 保留存在的字段，不存在的字段做清除，判断存在则需要处理下显示文字
                                if (!tplRetainKeyMap.containsKey(matchKey)) {
                                    cleanBaseDsControl(fieldBDC);
                                } else {
                                    // 替换数据源 key，并将绑定文本中的名称替换为选中数据源中的名称
                                    handleBindTextAndDs(oriDsName,fieldBDC, dataSource, bindText, matchKey,seleDsKey,seleAllFlatMap);
                                }
                            } else if (CUSTOM.equals(dsType)) {
                                // 自定义数据源不做处理
                                continue;
                            }
                        }
                        // 是文本控件时，处理 viewText
                        if (fieldBDC instanceof Text) {
                            // viewText is captured before any rewrite, so later steps that use it
                            // start from the original text unless they reread getViewText.
                            Text fieldT = (Text) fieldBDC;
                            String viewText = fieldT.getViewText();
                            // 清除与原模板相关的引用数据源显示文本
                            if (Ref.equals(dsType)) {
                                // Reference bindings lose their view text; the Ref, approval and
                                // main-entity branches below are exclusive by type.
                                fieldT.setViewText("");
                            }
                            // 若包含审批数据源：依赖选中模板是否存在审批相关数据源
                            if (StringUtils.isNotEmpty(dataSource) && StringUtils.isNotEmpty(dsType) && (DsType.Approveactivity.getCode().equals(dsType) || DsType.Approveline.getCode().equals(dsType))) {
                                // Approval view texts follow the same rule as their bind texts:
                                // cleared when the target has no workflow source, otherwise
                                // renamed like main-entity fields.
                                if (!seleDsWfFlag) {
                                    // 选中模板不包含审批相关数据源，直接清理掉
                                    fieldT.setViewText("");
                                } else {
                                    // 包含审批相关数据源,需要重新处理key和文字
                                    handleViewText(tplRetainKeyMap, oriFlatMap, matchKey, fieldT, viewText,seleAllFlatMap,oriDsKey,seleDsKey);
                                }
                            }
                            // 替换之前： =$单据名称.A.B
                            // 替换之后： =$选中主实体单据名称.A.B
                            if (StringUtils.isNotEmpty(dataSource) && (MAIN.equals(dsType) || ENTRY.equals(dsType)|| SUB_ENTRY.equals(dsType))) {
                                handleViewText(tplRetainKeyMap, oriFlatMap, matchKey, fieldT, viewText,seleAllFlatMap,oriDsKey,seleDsKey);
                            }
                            // For a retained field with a dotted view text, this data-cell pass
                            // rereads the text already rewritten by handleViewText and renames the
                            // field part. An undotted text is renamed again from the captured
                            // original.
                            if (fieldT instanceof LayoutGridCell) {
                                LayoutGridCell fieldLGC = (LayoutGridCell) fieldT;
                                String cellType = fieldLGC.getCellType();
                                // 数据单元格：选中数据源中不存在的字段清空，存在的替换显示文本
                                if (DATA_CELL.equals(type) &&
                                        (CELL_TYPE_DETAIL.equals(cellType) || CELL_TYPE_STATISTIC.equals(cellType) || CELL_TYPE_LAYOUT.equals(cellType))) {
                                    // 选中数据源中无对应字段，清空文本
                                    if (!tplRetainKeyMap.containsKey(matchKey)){
                                        // An unretained data cell loses its bind and view text,
                                        // but its data source and bindField are left as they were.
                                        fieldLGC.setBindText(new LocaleValue(""));
                                        fieldLGC.setViewText("");
                                    }else{
                                        // 所在子表含有保留的字段，标记为不需清理
                                        if (subGridCleanMap.containsKey(fieldLGC.getParentId())) {
                                            subGridCleanMap.put(fieldLGC.getParentId(),false);
                                        }
                                        Map map = tplRetainKeyMap.get(matchKey);
                                        // 将显示文本中的原名称替换为选中数据源中的名称
                                        if (null != map) {
                                            // oriFlatMap holds every original node, so a retained
                                            // key supplies its original name. String.replace
                                            // changes every occurrence; for example "=$Qty" with
                                            // names Qty and Amount becomes "=$Amount".
                                            Map oriItem = oriFlatMap.get(matchKey);
                                            String oriName = (String) oriItem.get(NAME);
                                            String seleName = (String) map.get(NAME);
                                            String newViewText = (viewTextHasChild(viewText) ? fieldT.getViewText() : viewText).replace(oriName, seleName);
                                            fieldT.setViewText(newViewText);
                                        }
                                    }
                                }
                                // 清空分组单元格的绑定
                                if (CELL_TYPE_GROUP.equals(cellType)) {
                                    // Group cells that reach this point are unbound completely,
                                    // whatever their data-source type.
                                    fieldLGC.setDataSource("");
                                    fieldLGC.setDsType("");
                                    fieldLGC.setBindField("");
                                    fieldLGC.setBindText(new LocaleValue(""));
                                    fieldLGC.setViewText("");
                                }
                            }
                        }
                        // Formula controls are recognised by an empty data source and field with
                        // DsType Formula. Their formula data becomes a one-element list holding an
                        // empty string, and their bind text a fixed label.
                        List<Object> fData = fieldBDC.getFormulaData();
                        // 清空公式控件的公式数据
                        if (StringUtils.isEmpty(dataSource) && StringUtils.isEmpty(bindField)) {
                            if (null != dsType && FORMULA.equals(dsType) && null != fData) {
                                List<Object> emptyList = new ArrayList<>(1);
                                emptyList.add("");
                                fieldBDC.setFormulaData(emptyList);
                                fieldBDC.setBindText(new LocaleValue("公式"));
                            }
                        }
                        // Any control handled as a BaseDsControl ends here and never reaches the
                        // grid branch below.
                        continue;
                    }
                    // 数据块控件
                    if (fieldC instanceof LayoutGrid && fieldC instanceof DataGrid) {
                        DataGrid fieldDG = (DataGrid) fieldC;
                        String dataSource = fieldDG.getDataSource();
                        // A grid counts as main-entity data when its data source equals either
                        // main key. Through curGridIsEntity it also counts when the part before
                        // the first dot does, for example "ori.entry" with oriDsKey "ori".
                        Boolean curGridIsMainDs = StringUtils.equals(dataSource,oriDsKey) || StringUtils.equals(dataSource,seleDsKey);
                        Boolean curGridIsEntity = StringUtils.isNotEmpty(dataSource) && dsIsGrid(dataSource) && (StringUtils.equals(dataSource.substring(0,dataSource.indexOf(".")),oriDsKey) || StringUtils.equals(dataSource.substring(0,dataSource.indexOf(".")),seleDsKey));
                        if (StringUtils.isNotEmpty(dataSource) && StringUtils.isNotEmpty(type)) {
                            // replaceAll treats oriFormId as a regular expression, while the bind
                            // keys use literal replace. For example "ori.entry" with oriFormId
                            // "ori" and seleFormNumber "sel" gives "sel.entry".
                            String keyAfterReplace = dataSource.replaceAll(oriFormId, seleFormNumber);
                            // Runs for every grid that has a data source and a type. A match in
                            // the template's reference sources clears the grid binding and blocks
                            // the rekeying below.
                            Boolean refDsFlag = cleanRefDsAndReturnFlag(fieldDG, dataSource);
                            if ((DATA_GRID.equals(type) || SUB_DATA_GRID.equals(type)) && !refDsFlag && (curGridIsMainDs || curGridIsEntity)) {
                                // 选中数据源中存在该 key 时取其名称作为数据源文本
                                Map v = seleAllFlatMap.get(keyAfterReplace);
                                // A key absent from the selected tree is still rekeyed, with an
                                // empty data-source text.
                                if (null == v) {
                                    fieldDG.setDataSourceText("");
                                } else {
                                    fieldDG.setDataSourceText((String) v.get(NAME));
                                }
                                fieldDG.setDataSource(keyAfterReplace);
                            }

                            // 清空数据块排序设置
                            fieldDG.setSortSettingsText("");
                            // Sort settings are dropped for every grid that has a data source,
                            // whether or not it was rebound.
                            fieldDG.setSortSettings(new ArrayList<>(1));

                        }
                        // 记录子表，默认需要清理
                        if (fieldDG instanceof SubDataGrid) {
                            SubDataGrid fieldSDG = (SubDataGrid) fieldDG;
                            if (null != fieldSDG && SUB_DATA_GRID.equals(fieldSDG.getType())) {
                                String id = fieldSDG.getId();
                                // An id already present is never overwritten, so a grid that its
                                // cells have marked false stays false.
                                if (!subGridCleanMap.containsKey(id)) {
                                    subGridCleanMap.put(id, true);
                                }
                            }
                        }
                    }
                }
            }
            // 按标记清理子表
            subDataGridClean(allPages, subGridCleanMap);
        }
        // 修改模板 key
        oriPrintMetadata.setKey(keyNumber);
        // 修改实体及表单
        oriPrintMetadata.setEntityId(seleEntityId);
        // The entity and form now point at the selected entity; the form takes seleFormNumber, the
        // same text substituted into the keys.
        oriPrintMetadata.setFormId(seleFormNumber);
        // 设置模板名称
        Paper paper = oriPrintMetadata.getPaper();
        // The paper key and name follow the new template key and the locale value of tplNameOLV.
        paper.setKey(keyNumber);
        paper.setName(new LocaleValue(tplNameOLV.getLocaleValue()));
        oriPrintMetadata.setPaper(paper);
        // 清空引用数据源
        oriPrintMetadata.setRefDs("");
        // The JSON round trip gives a plain Map of the serialized properties; the metadata object
        // itself stays modified.
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(oriPrintMetadata), Map.class);
    }

    /**
     * Parses the template's refDs JSON as a list of maps and compares each entry's number with the
     * grid's data source. On the first match it clears the grid's source and text and returns
     * true; an empty refDs, an empty list or no match returns false. It sees the template's refDs
     * because build clears it only after the page loop.
     */
    private Boolean cleanRefDsAndReturnFlag(DataGrid fieldDG, String dataSource) {
        // 模板的引用数据源
        String refDs = oriPrintMetadata.getRefDs();
        Boolean refDsFlag = false;
        if (StringUtils.isNotEmpty(refDs)) {
            List<Map> refOri = SerializationUtils.fromJsonString(refDs, List.class);
            if (!CollectionUtils.isEmpty(refOri)) {
                for (Map refOriMap : refOri) {
                    String refOriNumber = (String) refOriMap.get(NUMBER);
                    if (dataSource.equals(refOriNumber)) {
                        // 参照数据源直接清除
                        fieldDG.setDataSourceText("");
                        fieldDG.setDataSource("");
                        refDsFlag = true;
                        break;
                    }
                }
            }
        }
        return refDsFlag;
    }


    /**
     * Rebuilds each locale entry of bindText as the selected form name followed by the
     * selected-tree name of every key level. For example, matchKey "ori.entry.qty" with seleDsKey
     * "sel" looks up "sel.entry" and "sel.entry.qty", giving "=$SelForm.EntryName.QtyName". If
     * oriDsName or seleFormName is empty, the text is kept. The data source is then rekeyed by
     * literal replacement of oriFormId.
     */
    private void handleBindTextAndDs( String oriDsName,BaseDsControl fieldBDC, String dataSource, LocaleValue<String> bindText, String matchKey, String seleDsKey, Map<String, Map> seleAllFlatMap) {
        Map<Integer, String> treeKeyMap = transformKeyList2Tree(matchKey,seleDsKey);
        if (StringUtils.isNotEmpty(oriDsName) && StringUtils.isNotEmpty(seleFormName)) {
            bindText.forEach((k, v) -> {
                StringBuilder sb = replaceDataSourceName(oriDsName, v);
                replaceOtherName(seleAllFlatMap, treeKeyMap,sb);
                bindText.put(k, sb.toString());
            });
        }
        fieldBDC.setBindText(bindText);
        // 重新赋值数据源（目标 key）
        fieldBDC.setDataSource(dataSource.replace(oriFormId, seleFormNumber));
    }

    /**
     * When v contains oriDsName, only the renamed text before its first dot is kept, for example
     * "=$SO.Customer" with SO renamed to PO gives "=$PO". Without a dot, indexOf returns -1,
     * Math.max turns it into 0 and the builder starts empty. Otherwise the builder starts from
     * "=$" plus seleFormName.
     */
    private StringBuilder replaceDataSourceName(String oriDsName, String v) {
        StringBuilder sb = new StringBuilder();
        if (v.contains(oriDsName)) {
            String rplsV = v.replace(oriDsName, seleFormName);
            sb.append(rplsV.substring(0,Math.max(rplsV.indexOf("."),0)));
        } else {
            sb.append("=$").append(seleFormName);
        }
        return sb;
    }

    /**
     * Appends a dot and the Name of each selected node found for the level keys. Levels missing
     * from the selected tree are skipped, so the text can have fewer parts than the key.
     */
    private void replaceOtherName(Map<String, Map> seleAllFlatMap, Map<Integer, String> treeKeyMap,StringBuilder sb) {
        // 按 key 层级依次追加选中数据源中各节点的名称
        treeKeyMap.forEach((k1, v1) -> {
            Map map2Sele = seleAllFlatMap.get(v1);
            if (null != map2Sele) {
                String name = (String) map2Sele.get(NAME);
                sb.append(".").append(name);
            }
        });
    }


    /**
     * 将 matchKey 按层级拼成以选中主数据源 key 开头的各级 key
     */
    private Map<Integer, String> transformKeyList2Tree(String matchKey, String seleDsKey) {
        // Numbering starts at 1 because segment 0, the original main key, is replaced by
        // seleDsKey. For example "ori.e.f" with "sel" gives {1: "sel.e", 2: "sel.e.f"}; a key with
        // no dot gives an empty map.
        String[] split = matchKey.split("\\.");
        Map<Integer, String> treeKeyMap = new HashMap<>(16);
        if (null != split && split.length > 1) {
            StringBuilder appendKSb = new StringBuilder(seleDsKey);
            for (int i = 1; i < split.length; i++) {
                appendKSb.append(".").append(split[i]);
                treeKeyMap.put(i, appendKSb.toString());
            }
        }
        return treeKeyMap;
    }

    /**
     * A dotted view text gets "=$" plus the selected name of the field's parent in place of
     * everything before its first dot. The parent key is matchKey cut at its last dot, with
     * oriDsKey swapped for seleDsKey by regex replaceAll. For example matchKey "ori.entry.qty" and
     * "=$Old.Qty" give "=$EntryName.Qty" when "sel.entry" exists; otherwise the text is unchanged,
     * even for an unretained field. An undotted text is renamed when retained and cleared when
     * not.
     */
    private void handleViewText(Map<String, Map> tplRetainKeyMap, Map<String, Map> oriFlatMap, String matchKey, Text fieldT, String viewText,Map<String, Map> seleAllFlatMap,String oriDsKey, String seleDsKey) {
        Boolean viewTextHasChild = viewTextHasChild(viewText);
        if (viewTextHasChild) {
            // 显示文本含下级时，以选中数据源中父节点的名称替换开头部分
            String subKey = matchKey.substring(0, matchKey.lastIndexOf(".")).replaceAll(oriDsKey, seleDsKey);
            Map map = seleAllFlatMap.get(subKey);
            if(null != map){
                String name =(String) map.get(NAME);

                StringBuilder newViewTextSb = new StringBuilder("=$").append(name).append(viewText.substring(viewText.indexOf(".")));
                fieldT.setViewText(newViewTextSb.toString());
            }
        } else {
            if (tplRetainKeyMap.containsKey(matchKey)) {
                Map map = tplRetainKeyMap.get(matchKey);
                if (null != map) {
                    // 将原名称替换为选中数据源中的名称
                    Map oriItem = oriFlatMap.get(matchKey);
                    String oriName = (String) oriItem.get(NAME);
                    String seleName = (String) map.get(NAME);
                    String newViewText = viewText.replace(oriName, seleName);
                    fieldT.setViewText(newViewText);
                }
            } else {
                fieldT.setViewText("");
            }
        }
    }

    /**
     * Returns the Name of the first node whose DsType is a DsType enum value with code Main, or
     * null if there is none. String DsType values, which notMainFlag accepts, are ignored here.
     */
    private String getOriDsName(List<Map> oriDs) {
        String oriDsName = null;
        for (Map oriItem : oriDs) {
            if (null == oriItem) {
                continue;
            }
            Object dsType = oriItem.get(DS_TYPE);
            if (null != dsType) {
                if (dsType instanceof DsType &&MAIN.equals(((DsType)dsType).getCode())){
                    oriDsName = (String) oriItem.get(NAME);
                    break;
                }
            }
        }
        return oriDsName;
    }

    /**
     * Same search as getOriDsName but returns the node's Key, the prefix of every flattened key of
     * that tree.
     */
    private String getDsKey(List<Map> dataSource) {
        String dsKey = null;
        for (Map oriItem : dataSource) {
            if (null == oriItem) {
                continue;
            }
            Object dsType = oriItem.get(DS_TYPE);
            if (null != dsType) {
                if (dsType instanceof DsType && MAIN.equals(((DsType)dsType).getCode())){
                    dsKey = (String) oriItem.get(KEY);
                    break;
                }
            }
        }
        return dsKey;
    }


    /**
     * 树结构转平铺的map
     */
    private Map convertTreeToFlat(List<Map> dataSources, String entityId, Boolean untilIsField, Boolean isReplace, Map<String, Map> seleFlatMap) {
        // Only the first node passing notMainFlag is used, because every branch inside the loop
        // returns. A first main node without IsDs true, with a blank key or with no items yields
        // an empty map. The flags pick one of three walks: all nodes, field nodes only, or field
        // nodes mapped to their selected-tree node, which needs seleFlatMap.
        Map<String, Map> flatMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(dataSources)) {
            return flatMap;
        }
        for (Map dataSource : dataSources) {
            if (notMainFlag(dataSource)) {
                continue;
            }
            Boolean dsFlag = (Boolean) dataSource.get(IS_DS);
            if (null != dsFlag && dsFlag) {
                // 主实体根节点的 key
                String rootKey = (String) dataSource.get(KEY);
                if (StringUtils.isBlank(rootKey)) {
                    return flatMap;
                }
                List<Map> rootItems = (ArrayList<Map>) dataSource.get(ITEMS);
                if (CollectionUtils.isEmpty(rootItems)) {
                    return flatMap;
                }
                if (untilIsField) {
                    if (isReplace) {
                        // 只保留在选中数据源中存在的字段
                        recusAndReplace(rootItems, rootKey, flatMap,seleFlatMap);
                    } else {
                        recusDsTreeUntilIsField(rootItems, rootKey, flatMap);
                    }
                } else {
                    recusDsTreeAll(rootItems, rootKey, flatMap);
                }
                return flatMap;
            } else {
                return flatMap;
            }
        }
        return flatMap;
    }

    /**
     * A node counts as main only when DsType is the string Main, a DsType whose code is Main, or a
     * value of some other type. A missing DsType counts as non-main.
     */
    private boolean notMainFlag(Map dataSource) {
        Object dsTypeObj = dataSource.get(DS_TYPE);

        // 没有数据源类型视为非主实体
        if (null == dsTypeObj) {
            return true;
        }
        // 数据源类型可能为 String 或 DsType
        if (dsTypeObj instanceof String && !MAIN.equals(dsTypeObj)) {
            return true;
        }
        if (dsTypeObj instanceof DsType) {
            DsType dsType = (DsType) dsTypeObj;
            if (!MAIN.equals(dsType.getCode())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Scans the direct children of main nodes marked IsDs for a DsType of Workflow, given either
     * as a string or as an enum code. The whole scan returns false as soon as such a node has no
     * children or a child has no DsType. Main nodes not marked IsDs are skipped, and the scan
     * moves on to the next node.
     */
    private Boolean includeWorkFlow(List<Map> dataSources) {
        // 判断主数据源下是否有工作流数据源
        if (CollectionUtils.isEmpty(dataSources)) {
            return false;
        }
        for (Map dataSource : dataSources) {
            if (notMainFlag(dataSource)) {
                continue;
            }
            Boolean dsFlag = (Boolean) dataSource.get(IS_DS);
            if (null != dsFlag && dsFlag) {
                List<Map> items = (ArrayList<Map>) dataSource.get(ITEMS);
                if (CollectionUtils.isEmpty(items)) {
                    return false;
                }
                for (Map item : items) {
                    Object dsTypeObj = item.get(DS_TYPE);
                    if (null == dsTypeObj) {
                        return false;
                    }
                    if (WORKFLOW.equals(dsTypeObj)) {
                        return true;
                    }
                    if (dsTypeObj instanceof DsType) {
                        DsType dsType = (DsType) dsTypeObj;
                        if (WORKFLOW.equals(dsType.getCode())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 平铺数据源树，只收集字段节点
     *
     * @param items
     * @param parentKey
     * @param flatMap
     */
    private void recusDsTreeUntilIsField(List<Map> items, String parentKey, Map<String, Map> flatMap) {
        // Depth-first walk that records only IsField nodes under their dotted path, but still
        // descends into every node with children, fields included. A missing Key adds an empty
        // segment, for example "root.".
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        for (Map item : items) {
            String curKey = StringUtils.defaultString((String) item.get(KEY), "");
            String appendKey = parentKey + "." + curKey;
            // 如果本节点为字段节点,直接flatMap put入经过拼接的key以及name
            Boolean isField = (Boolean) item.get(IS_FIELD);
            if (null != isField && isField) {
                flatMap.put(appendKey, item);
            }
            // 有子节点时继续递归遍历
            List<Map> subItems = (List) item.get(ITEMS);
            if (CollectionUtils.isEmpty(subItems)) {
                continue;
            }
            recusDsTreeUntilIsField(subItems, appendKey, flatMap);
        }
    }

    /**
     * Same walk as recusDsTreeUntilIsField, but for each field it stores the node that seleFlatMap
     * holds under the path with oriFormId literally replaced by seleFormNumber. Fields without
     * such a node are left out, and that is how build decides a field is retained. Keys stay in
     * the original form, so build can look them up by matchKey directly.
     */
    private void recusAndReplace(List<Map> items, String parentKey, Map<String, Map> flatMap,Map<String, Map> seleFlatMap) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        for (Map item : items) {
            String curKey = StringUtils.defaultString((String) item.get(KEY), "");
            String appendKey = parentKey + "." + curKey;
            Boolean isField = (Boolean) item.get(IS_FIELD);
            if (null != isField && isField) {
                // 在选中实体中寻找相应节点

                // 进行key替换
                String afterReplaceKey = appendKey.replace(oriFormId,seleFormNumber);
                Map seleV = seleFlatMap.get(afterReplaceKey);
                if (null != seleV) {
                    flatMap.put(appendKey, seleV);
                }
            }
            // 有子节点时继续递归遍历
            List<Map> subItems = (List) item.get(ITEMS);
            if (CollectionUtils.isEmpty(subItems)) {
                continue;
            }
            recusAndReplace(subItems, appendKey, flatMap,seleFlatMap);
        }
    }
    /**
     * 平展数据源树,遍历所有节点
     *
     * @param items
     * @param parentKey
     * @param flatMap
     */
    private void recusDsTreeAll(List<Map> items, String parentKey, Map<String, Map> flatMap) {
        // Records every node, field or not, under its dotted path. It descends unless the node is
        // a field without children; a non-field with no children recurses into an empty or null
        // list and returns at once.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        for (Map item : items) {
            String curKey = StringUtils.defaultString((String) item.get(KEY), "");
            String appendKey = parentKey + "." + curKey;
            Boolean isField = (Boolean) item.get(IS_FIELD);
            flatMap.put(appendKey, item);
            List<Map> subItems = (List) item.get(ITEMS);
            // 字段节点且没有子节点时不再往下查找
            if ((null != isField && isField) && CollectionUtils.isEmpty(subItems)) {
                continue;
            }
            recusDsTreeAll(subItems, appendKey, flatMap);
        }
    }

    /**
     * True when the text has more than one dot-separated part. String.split drops trailing empty
     * parts, so "=$A." counts as one part and is handled like an undotted text.
     */
    private Boolean viewTextHasChild(String viewText) {
        String[] split = viewText.split("\\.");
        if (null != split && split.length > 1) {
            return true;
        }
        return false;
    }

    /**
     * Same test for a data-source key: "ori.entry" passes and "ori" does not. build relies on this
     * check before taking the substring up to the first dot.
     */
    private Boolean dsIsGrid(String dataSource) {
        String[] split = dataSource.split("\\.");
        if (null != split && split.length > 1) {
            return true;
        }
        return false;
    }
}
