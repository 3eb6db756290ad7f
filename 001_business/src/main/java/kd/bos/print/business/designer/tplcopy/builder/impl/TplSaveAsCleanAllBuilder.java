/*
 * Builds template metadata for a different business entity whose model type does not allow fields
 * to be mapped. Every control on every page is walked, and data bindings, formulas, merge settings
 * and grid data-source and sort texts are blanked. Sub-grids are recorded during the walk and then
 * removed through subDataGridClean. The metadata header is then rewritten: key, entity id, form
 * id, paper key and name, and an empty refDs. The PrintMetadata passed in is modified in place,
 * and the result is returned as a Map through a JSON serialize/deserialize round trip.
 */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import kd.bos.print.business.metedata.service.AbstractTplService;

/**
 * 清洗所有字段后另存为
 * 业务实体不同且模型类型不同（单据与列表互转除外），只保留布局，字段全删除；
 */
public class TplSaveAsCleanAllBuilder extends AbstractTplCopyBuilder {

    /**
     * logger日志
     */
    private static final Log logger = LogFactory.getLog(TplSaveAsCleanAllBuilder.class);

    /**
     * 常量
     */
    private static final String SUB_DATA_GRID = "SubDataGrid";
    /**
     * Compared with a control's dsType to detect formula-bound controls.
     */
    private static final String FORMULA = "Formula";

    private AbstractTplService designService;

    private String oriEntityId;
    private String seleEntityId;
    private String oriFormId;
    private String seleFormNumber;
    private String seleFormName;

    /**
     * The source metadata object is mutated directly by build, so it no longer holds the source
     * template's bindings afterwards.
     */
    private PrintMetadata oriPrintMetadata;

    private String keyNumber;

    private OrmLocaleValue tplNameOLV;

    public TplSaveAsCleanAllBuilder(AbstractTplService designService, String oriEntityId, String seleEntityId, String oriFormId, String seleFormNumber, String seleFormName, PrintMetadata oriPrintMetadata, String keyNumber, OrmLocaleValue tplNameOLV) {
        this.designService = designService;
        this.oriEntityId = oriEntityId;
        this.seleEntityId = seleEntityId;
        this.oriFormId = oriFormId;
        this.seleFormNumber = seleFormNumber;
        this.seleFormName = seleFormName;
        this.oriPrintMetadata = oriPrintMetadata;
        this.keyNumber = keyNumber;
        this.tplNameOLV = tplNameOLV;
    }

    /**
     * 构造新的 tplMetedata，业务实体不同，字段全部清洗
     */
    @Override
    public Map build() {
        // When there are no pages, all cleaning is skipped but the header fields below are still
        // reset.
        List<List<Control>> allPages = oriPrintMetadata.getPages();
        if (!CollectionUtils.isEmpty(allPages)) {
            // Collects sub-grid id to TRUE; every recorded sub-grid is removed once the walk
            // finishes.
            Map<String, Boolean> subGridCellAllNotMatchMap = new HashMap<>(16);
            for (List<Control> fieldsPerPage : allPages) {
                if (CollectionUtils.isEmpty(fieldsPerPage)) {
                    continue;
                }
                Iterator<Control> itr = fieldsPerPage.iterator();
                while (itr.hasNext()) {
                    Control fieldC = itr.next();
                    String type = fieldC.getType();

                    // 只保留布局，字段全删除
                    if (fieldC instanceof BaseDsControl) {
                        BaseDsControl fieldBDC = (BaseDsControl) fieldC;
                        String dataSource = fieldBDC.getDataSource();
                        if (StringUtils.isEmpty(dataSource)) {
                            // 文本聚焦框
                        }
                        // dsType must be read before cleanBaseDsControl, because that call sets it
                        // to an empty string and the formula check below would then never match.
                        String dsType = fieldBDC.getDsType();

                        // 全部置空: dataSource、bindField、bindText、dsType、viewText
                        cleanBaseDsControl(fieldBDC);

                        // 需清洗合并相关的内容
                        if (fieldBDC instanceof DataGridRow) {
                            DataGridRow fieldDGR = (DataGridRow) fieldBDC;
                            cleanMerge(fieldDGR);
                        }

                        if (fieldBDC instanceof Text) {
                            Text fieldT = (Text) fieldBDC;
                            fieldT.setViewText("");
                        }

                        // cleanBaseDsControl does not touch formula data, so it is still the
                        // source value at this point.
                        List<Object> fData = fieldBDC.getFormulaData();
                        // 清除公式
                        if (null != dsType && FORMULA.equals(dsType) && null != fData) {
                            // A formula control ends up with formula data of a one-element list
                            // holding "", rather than an empty list.
                            List<Object> emptyList = new ArrayList<>(1);
                            emptyList.add("");
                            fieldBDC.setFormulaData(emptyList);
                            // 全部清除 setFormulaData(emptyList)的时候，FormulaData会变为空的 Text List，所以FormulaText也需要清洗，视为空公式
                            fieldBDC.setBindText(new LocaleValue());
                        }
                    } else if (fieldC instanceof LayoutGrid) {
                        // 列表：LayoutGrid
                        // 数据接口需要消除 dataSourceText 与排序设置
                        if (fieldC instanceof DataGrid) {
                            DataGrid fieldDG = (DataGrid) fieldC;
                            String dataSource = fieldDG.getDataSource();
                            // Data-source text and sort settings are reset only when both
                            // dataSource and type are non-empty. The grid's dataSource value
                            // itself is not changed here.
                            if (StringUtils.isNotEmpty(dataSource) && StringUtils.isNotEmpty(type)) {
                                fieldDG.setDataSourceText("");
                                fieldDG.setSortSettingsText("");
                                fieldDG.setSortSettings(new ArrayList<>(1));
                            }
                            // 存储子表
                            if (fieldDG instanceof SubDataGrid) {
                                SubDataGrid fieldSDG = (SubDataGrid) fieldDG;
                                // Only SubDataGrid instances whose type string equals
                                // SUB_DATA_GRID are recorded. A repeated id keeps its first entry,
                                // which is TRUE either way.
                                if (SUB_DATA_GRID.equals(fieldSDG.getType())) {
                                    String id = fieldSDG.getId();
                                    if (!subGridCellAllNotMatchMap.containsKey(id)) {
                                        subGridCellAllNotMatchMap.put(id, Boolean.TRUE);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Runs after the full walk so that removals do not disturb the collection pass. Every
            // recorded sub-grid, the controls parented to it and its id in parent grids' lists are
            // dropped.
            subDataGridClean(allPages, subGridCellAllNotMatchMap);
        }

        // 设置Key
        oriPrintMetadata.setKey(keyNumber);
        // 设置实体ID
        oriPrintMetadata.setEntityId(seleEntityId);
        // 设置表单编码
        oriPrintMetadata.setFormId(seleFormNumber);
        // 设置纸张的Key与名称
        Paper paper = oriPrintMetadata.getPaper();
        // Paper key follows the new template key and its name copies tplNameOLV's locale values.
        // Both the paper and tplNameOLV must be non-null here, or a NullPointerException is
        // thrown.
        paper.setKey(keyNumber);
        paper.setName(new LocaleValue(tplNameOLV.getLocaleValue()));
        oriPrintMetadata.setPaper(paper);
        // 清除引用数据源
        oriPrintMetadata.setRefDs("");

        // 返回待拷贝的 tplMetedata
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(oriPrintMetadata), Map.class);
    }
}
