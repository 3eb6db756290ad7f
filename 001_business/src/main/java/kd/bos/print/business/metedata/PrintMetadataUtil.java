/*
 * Wraps the shared MetadataUtil calls that parse, merge and convert print templates, and adds a
 * validation pass that runs only when a template Map is parsed with a language. The validation
 * walks each page and control in order. It checks the template key and name, and that control keys
 * are unique across the whole template. It also checks that controls sit inside the printable area
 * and between header and footer, that data sources and formula or merge fields still exist in
 * entity metadata, and that data grids and their right-side sub grids agree on title and total
 * rows. Failures are thrown as KDBizException with localized messages; getDsSet supplies the
 * allowed data-source keys and checkGridAndSubGrid the per-page grid rule.
 */
package kd.bos.print.business.metedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.HeaderFooter;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.plugin.NumberCheckUtils;

/**
 * Stateless static helpers; the constructor is public but holds no state.
 */
public class PrintMetadataUtil {
    private static final String PRINT_METEDATA = "bos_print_meta";
    /**
     * Resource project passed to ResManager.loadKDString with each message key, so messages
     * resolve per language.
     */
    private static final String PROJECT_NAME = "bos-print-business";

    public PrintMetadataUtil() {
    }

    /**
     * 根据metadataId, 读取模板数据，返回PrinMetadata对象
     *
     * @param tplid
     * @return
     */
    public static PrintMetadata getPrintMetadata(String tplid) {
        return MetadataUtil.getMetadata(tplid);
    }

    /**
     * 将模板Json数据，解析为PrintMetadata对象，数据已合并为当前语言的数据，基础数据不持有多语言。
     *
     * @param str
     * @param lang
     * @return
     */
    public static PrintMetadata parseMetadata(String str, String lang) {
        return MetadataUtil.parseMetadata(str, lang);
    }

    /**
     * 将模板Json数据，解析为PrintMetadata对象，数据包含多语言，基础数据不持有多语言。
     *
     * @param str
     * @return
     */
    public static PrintMetadata parseMetadata(String str) {
        return parseMetadata(str, null);
    }

    /**
     * 将模板Map数据，解析为PrintMetadata对象，需要设置当前语言进行转换。
     *
     * @param metadataMap
     * @param lang
     * @return
     */
    public static PrintMetadata parseMetadata(Map metadataMap, String lang) {
        // Validation needs a language because the template name and locale values are read for
        // that language.
        PrintMetadata metadata = MetadataUtil.parseMetadata(metadataMap, lang);
        if (StringUtils.isNotBlank(lang)) {
            validate(metadata, lang);// 如果是多语言，不验证模板格式
        }
        return metadata;
    }

    /**
     * 合并多语言数据
     *
     * @param metadata
     * @param localValueMap
     */
    public static void mergeLocaleDataMap(PrintMetadata metadata, Map<String, Map<String, Object>> localValueMap) {
        // An empty locale map means nothing to merge, so MetadataUtil is not called.
        if (CollectionUtils.isEmpty(localValueMap)) {
            return;
        }
        MetadataUtil.mergeLocaleDataMap(metadata, localValueMap);
    }

    /**
     * Throws on the first rule broken. Key uniqueness spans all pages, while grid bookkeeping and
     * header/footer bounds are checked page by page after that page's controls are walked.
     */
    private static void validate(PrintMetadata metadata, String lang) {
        Paper paper = metadata.getPaper();

        // 模板编码不能为空
        if (StringUtils.isBlank(metadata.getKey())) {
            throw new KDBizException(ResManager.loadKDString("模板编码不允许为空，请检查。",
                    "PrintMetadataUtil_0", PROJECT_NAME));
        }
        // NumberCheckUtils returns a pass flag and a message; the message text is used as the
        // default for key PrintMetadataUtil_10.
        Tuple<Boolean, String> checkResult = NumberCheckUtils.validate(metadata.getKey());
        if (!checkResult.item1) {
            throw new KDBizException(ResManager.loadKDString(checkResult.item2,
                    "PrintMetadataUtil_10", PROJECT_NAME));
        }

        // 模板名称不能为空
        if (StringUtils.isBlank((CharSequence) metadata.getName().get(lang))) {
            throw new KDBizException(ResManager.loadKDString("模板名称不允许为空，请检查。",
                    "PrintMetadataUtil_1", PROJECT_NAME));
        }

        // Only controls whose parent is the paper itself get the placement checks below; nested
        // controls are positioned inside their parents.
        String paperId = paper.getId();
        //可打印区域
        float printY1 = 0;
        // Y runs from 0 to paper height minus top and bottom margins; e.g. height 297, margins 10
        // and 10 give a printable range of 0 to 277.
        float printY2 = paper.getHeight().floatValue()
                - paper.getMarginTop().floatValue()
                - paper.getMarginBottom().floatValue();
        List<List<Control>> pages = metadata.getPages();

        Set<String> dsSet = getDsSet(metadata);
        // Shared by all pages, so a key used on one page cannot be reused on another.
        Set<String> keySet = new HashSet(); // 用于id校验

        // 记录数据表格相关数据，同一个数据表格内数据子表格是否被数据表格合并而影响更新
        Map<String, Object> dataGridInfo; // id, girdId && subGrid && normalRow(用于判断单元行中是否有normalRow) && statisticRow
        // Maps a tracked sub grid id to its parent grid id, so rows inside the sub grid can be
        // credited to the parent's entry.
        Map<String, String> gridMap = new HashMap<>(16); // subGirdId:id
        for (List<Control> page : pages) { // 页面级循环
            // Zero by default, so a page without a header or footer only keeps the printable-area
            // limits; if a page has several headers, the last one read wins.
            Float headHeight = 0f;// 页眉、页脚初始高度
            Float footerHeight = 0f;
            // Stay null until a content control is seen, in which case the header/footer bound
            // check for the page is skipped.
            Float minY1 = null;// 内容区控件上下限
            Float maxY2 = null;
            // Grid tracking restarts for each page, so a sub grid is matched only with a parent
            // grid on the same page.
            dataGridInfo = new HashMap<>(16);
            gridMap = new HashMap<>(16);
            for (Control control : page) { // 控件级循环

                // 控件标识不能相同
                String key = control.getKey();
                if (StringUtils.isBlank(key)) {
                    throw new KDBizException(ResManager.loadKDString("标识不允许为空，请检查。",
                            "PrintMetadataUtil_2", PROJECT_NAME));
                }
                // The key set holds keys of all earlier controls, and the current key is added
                // only after every check passes.
                if (keySet.contains(key)) {
                    throw new KDBizException(String.format(
                            ResManager.loadKDString("标识不允许重复【%s】，请检查。",
                                    "PrintMetadataUtil_3", PROJECT_NAME), key));
                }

                if (control instanceof BaseControl && paperId.equals(control.getParentId())) {
                    BaseControl baseControl = (BaseControl) control;
                    float cY1 = baseControl.getY().getLocaleValue().floatValue();
                    float cY2 = cY1 + baseControl.getHeight().getLocaleValue().floatValue();
                    // E.g. with printY2 277, a control at Y 270 with height 10 ends at 280 and is
                    // rejected.
                    if (cY1 < printY1 || cY2 > printY2) {
                        throw new KDBizException(ResManager.loadKDString("控件溢出画布可打印区域，请调整模板。",
                                "PrintMetadataUtil_4", PROJECT_NAME));
                    }
                    if (baseControl instanceof HeaderFooter) {
                        // Any HeaderFooter whose type is not exactly "Header" is treated as the
                        // footer.
                        if ("Header".equals(baseControl.getType())){
                            headHeight = baseControl.getHeight().getLocaleValue().floatValue();
                        } else {
                            footerHeight = baseControl.getHeight().getLocaleValue().floatValue();
                        }
                    } else {
                        // Tracks the top-most start and bottom-most end of content controls, for
                        // the header/footer check after the page loop.
                        if (minY1 == null || cY1 < minY1) {
                            minY1 = cY1;
                        }
                        if (maxY2 == null || cY2 > maxY2) {
                            maxY2 = cY2;
                        }
                    }
                }

                // 数据来源合法性
                if (control instanceof BaseDsControl) {
                    BaseDsControl dsControl = (BaseDsControl) control;
                    String dataSource = dsControl.getDataSource();
                    // Blank sources and system-type sources are skipped; otherwise only the first
                    // dotted segment is looked up, e.g. "form.entry.field" is checked as "form".
                    if (StringUtils.isNotBlank(dataSource) && !DsType.Sys.getCode().equals(dsControl.getDsType())) {
                        String[] arr = dataSource.split("\\.");
                        String dsKey = arr[0]; // 判断数据源是否存在
                        if (!dsSet.contains(dsKey)) {
                            // The message names the field by its bound text, falling back to a
                            // Text control's preview text when that is blank.
                            String viewText = dsControl.getBindText().getLocaleValue();
                            if (StringUtils.isBlank(viewText) && control instanceof Text) { // 预览文本
                                viewText = ((Text) control).getViewText();
                            }
                            throw new KDBizException(String.format(
                                    ResManager.loadKDString("字段【%s】的数据源不存在，请检查。",
                                            "PrintMetadataUtil_5", PROJECT_NAME), viewText));
                        }
                    }

                    // Formula controls carry a list of field references; only Map entries are
                    // checked, and anything else is skipped.
                    if (DsType.FORMULA.getCode().equals(dsControl.getDsType())) { // 公式控件
                        List<Object> formulaData = dsControl.getFormulaData();
                        String bfName;
                        for (Object object : formulaData) {
                            if (object instanceof Map) {
                                String ds = (String) ((Map) object).get("dataSource");
                                String bf = (String) ((Map) object).get("bindField");
                                String dt = (String) ((Map) object).get("dsType");
                                bfName = (String) ((Map) object).get("formulaName");

                                // 先对数据源是否被删除进行判定
                                if (!"$DsKey=[System]".equals(ds) && StringUtils.isNotBlank(ds)
                                        && !dsSet.contains(ds.split("\\.")[0])) {
                                    // Reached when ds is neither blank nor the system marker and
                                    // its first segment is not one of the template's data sources.
                                    throw new KDBizException(String.format(
                                            ResManager.loadKDString("公式中字段【%s】的数据源不存在，请检查。",
                                                    "PrintMetadataUtil_12", PROJECT_NAME), bfName));
                                }
                                // Only the first dotted segment of the bound field is checked,
                                // e.g. "customer.name" becomes "customer".
                                bf = bf.split("\\.")[0];
                                if (DsType.Main.getCode().equals(dt)) {
                                    // For main-type references the whole ds string is used as the
                                    // entity number.
                                    if (EntityMetadataCache.getDataEntityType(ds).findProperty(bf) == null) {
                                        throw new KDBizException(String.format(
                                                ResManager.loadKDString("公式中【%s】字段已被删除。",
                                                        "PrintMetadataUtil_9", PROJECT_NAME), bfName));
                                    }
                                } else if (DsType.Entry.getCode().equals(dt) || DsType.Subentry.getCode().equals(dt)) {
                                    // 字段是否存在
                                    String[] dsArray = ds.split("\\.");
                                    // For entry and sub-entry references the entity comes from the
                                    // first segment of ds, and the row number field "seq" is
                                    // exempt.
                                    if (!bf.equals("seq") && EntityMetadataCache.getDataEntityType(dsArray[0]).findProperty(bf) == null) {
                                        throw new KDBizException(String.format(
                                                ResManager.loadKDString("公式中【%s】字段已被删除。",
                                                        "PrintMetadataUtil_9", PROJECT_NAME), bfName));
                                    }
                                }
                            }
                        }
                    }

                    // Runs only when a merge field is set; merge and summary fields are checked
                    // against the parent grid's main entity.
                    if (control instanceof DataGridRow) { // 分组、合计字段校验
                        DataGrid dg = null;
                        DataGridRow dataGridRow = (DataGridRow) control;
                        String mergeByField = dataGridRow.getMergeByField();
                        List<String> mergeSummaryField = dataGridRow.getMergeSummaryField();
                        if (StringUtils.isNotBlank(mergeByField)) {
                            // 获取数据源
                            for (Control c : page) {
                                // Linear search of the same page for the row's parent, which is
                                // cast to DataGrid.
                                if (dataGridRow.getParentId().equals(c.getId())) {
                                    dg = (DataGrid) c;
                                    break;
                                }
                            }
                            // A parent grid whose data source has no "." skips the merge-field
                            // check.
                            if (dg != null && dg.getDataSource().contains(".")) {
                                String ds = dg.getDataSource();
                                String[] dsArray = ds.split("\\.");
                                MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(dsArray[0]);
                                // Runs only when the second segment names an entity of the main
                                // entity type; fields are then looked up on the main entity.
                                if (dsArray.length > 1 && mainEntity.getAllEntities().containsKey(dsArray[1])) {
                                    // Merge fields are separated by ";" and each is checked by its
                                    // first dotted segment, e.g. "a;b.c" checks "a" and "b";
                                    // exactly "seq" is exempt.
                                    String[] mergeByFieldArr = mergeByField.split(";");
                                    for (String mergeField : mergeByFieldArr) {
                                        String[] mergeByFieldArray = mergeField.split("\\.");
                                        if (!mergeField.equals("seq") && mainEntity.findProperty(mergeByFieldArray[0]) == null) {
                                            throw new KDBizException(String.format(ResManager.loadKDString("%s字段不存在或已被删除，请检查数据源。", "PrintMetadataUtil_11", PROJECT_NAME), mergeByFieldArray[0]));
                                        }
                                    }
                                    if (mergeSummaryField != null) {
                                        for (String msf : mergeSummaryField) {
                                            String[] msfArray = msf.split("\\.");
                                            if (!msf.equals("seq") && mainEntity.findProperty(msfArray[0]) == null) {
                                                throw new KDBizException(String.format(ResManager.loadKDString("%s字段不存在或已被删除，请检查数据源。", "PrintMetadataUtil_11", PROJECT_NAME), msfArray[0]));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (control instanceof SubDataGrid) {
                    // This branch and the two below it are reached only by controls that are not
                    // BaseDsControl.
                    String parentGridId = ((SubDataGrid) control).getParentGridId();
                    String direction = ((SubDataGrid) control).getSubGridDirection();
                    // Tracked only if the parent grid was recorded earlier on this page, so the
                    // parent must come first in page order; sub grids in other directions are
                    // ignored.
                    if ("right".equals(direction) && dataGridInfo.containsKey(parentGridId)) {
                        // 记录subGrid的id与父级id
                        gridMap.put(control.getId(), parentGridId);
                        Map<String, Object> value = (Map<String, Object>) dataGridInfo.get(parentGridId);
                        Map<String, Object> subGrid = new HashMap<>(16);
                        subGrid.put("subGirdId", control.getId());
                        // A later right-side sub grid of the same parent replaces the earlier
                        // entry.
                        value.put("subGrid", subGrid);
                    }
                } else if (control instanceof DataGrid) {
                    // Only grids that declare sub grids are recorded, so only these take part in
                    // the title/total comparison.
                    List<String> subGridId = ((DataGrid) control).getSubGridId();
                    if (!CollectionUtils.isEmpty(subGridId)) {
                        Map<String, Object> value = new HashMap<>(16);
                        value.put("girdId", control.getId());
                        dataGridInfo.put(control.getId(), value);
                    }
                } else if (control instanceof LayoutGridRow) {
                    String rowType = null;
                    // Row types other than Normal and Statistic leave rowType null and are not
                    // recorded.
                    if ("Normal".equals(((LayoutGridRow) control).getRowType())) {
                        rowType = "normalRow";
                    } else if ("Statistic".equals(((LayoutGridRow) control).getRowType())) {
                        rowType = "statisticRow";
                    }
                    String parentId = control.getParentId();
                    // 记录父级数据表格或其子表格中是否有标题行/合计行
                    if (dataGridInfo.containsKey(parentId) && rowType != null) {
                        // The row belongs directly to a recorded parent grid, so the flag is set
                        // on the grid's own entry.
                        Map<String, Object> value = (Map<String, Object>) dataGridInfo.get(parentId);
                        value.put(rowType, true);
                    } else if (gridMap.containsKey(parentId) && rowType != null){
                        // The row belongs to a tracked sub grid, so the flag is set on the subGrid
                        // map inside its parent's entry.
                        String parentGridId = gridMap.get(parentId);
                        if (dataGridInfo.containsKey(parentGridId)) {
                            Map<String, Object> value = (Map<String, Object>) dataGridInfo.get(parentGridId);
                            Map<String, Object> subGrid = (Map) value.get("subGrid");
                            subGrid.put(rowType, true);
                        }
                    }
                }

                if (control.getKey() != null) {
                    keySet.add(control.getKey());
                }
            }
            // 在页面循环中进行判断。
            Tuple<Boolean, String> result = checkGridAndSubGrid(dataGridInfo);
            if (!result.item1) {
                throw new KDBizException(result.item2);
            }

            // 页眉页脚高度边界判定
            if (minY1 != null && maxY2 != null &&
                    (minY1 < headHeight || maxY2 > printY2 - footerHeight)) {
                // E.g. header 20, footer 15 and printY2 277 require content to lie between 20 and
                // 262; a control ending at 265 fails.
                throw new KDBizException(ResManager.loadKDString("内容区控件溢出至页眉或页脚，请调整模板。",
                        "PrintMetadataUtil_6", PROJECT_NAME));
            }
        }
    }

    /**
     * 构造模板数据源Key集合
     *
     * @param metadata
     * @return
     */
    private static Set<String> getDsSet(PrintMetadata metadata) {
        // The allowed set is the main form id plus each referenced form id and custom data-source
        // key; validate compares only the first dotted segment of bindings with it.
        Set<String> dsSets = new HashSet<>();
        dsSets.add(metadata.getFormId()); // 主数据源
        String filterId = metadata.getFormId();
        Map<String, Map> refMap = null;
        // 引用数据源
        String refDs = metadata.getRefDs();
        if (StringUtils.isNotBlank(refDs)) {
            // refDs is a JSON array of objects, and each object's "formId" is added.
            List<Map> resList = SerializationUtils.fromJsonString(refDs, List.class);
            for (Map refItem : resList) {
                dsSets.add((String) refItem.get("formId"));
            }
        }
        // 自定义数据源
        String customDs = metadata.getCustomDs();
        if (StringUtils.isNotBlank(customDs)) {
            // customDs is a JSON array of objects, and each object's "key" is added.
            List<Map> customList = SerializationUtils.fromJsonString(customDs, List.class);
            for (Map customItem : customList) {
                dsSets.add((String) customItem.get("key"));
            }
        }

        return dsSets;
    }

    /**
     * 将模板Map数据，解析为PrintMetadata对象
     *
     * @param metadataMap
     * @return
     */
    public static PrintMetadata parseMetadata(Map metadataMap) {

        // Calls MetadataUtil directly with no language, so no validation runs.
        return MetadataUtil.parseMetadata(metadataMap, null);
    }

    /**
     * 合并多语言数据，生成metadataMap
     *
     * @param printMetadata 基础模板元数据
     * @param localeValueMap 多语言数据
     * @param lang 租户当前选择语言
     * @return
     */
    public static Map<String, LocaleValue> mergeMetedata(PrintMetadata printMetadata,
                                                         Map<String, Map<String, Object>> localeValueMap, String lang) {
        return MetadataUtil.mergeMetedata(printMetadata, localeValueMap, lang);
    }

    /**
     * 获取模板使用的资源ID，包含纸张Paper使用的，与Image使用的
     *
     * @param metadata
     * @return
     */
    public static List<String> getResIds(PrintMetadata metadata) {
        // The paper background comes first, then Image controls in page and control order;
        // duplicates are kept.
        List<String> rcList = new ArrayList<>(4);
        Paper paper = metadata.getPaper();
        String bgImgRcId = paper.getBgImgRcId();
        if (StringUtils.isNotBlank(bgImgRcId)) {
            rcList.add(bgImgRcId);
        }
        List<List<Control>> pages = metadata.getPages();
        for (List<Control> page : pages) {
            for (Control control : page) {
                if (!(control instanceof Image)) { // 图片控件，且绑定了图片
                    continue;
                }
                Image image = (Image) control;
                if (!"upload".equals(image.getBindType())) { // 只取固定图片所使用的资源
                    continue;
                }
                // For uploaded images the bound field holds the resource id itself.
                String bindField = image.getBindField();
                if (StringUtils.isNotBlank(bindField)) {
                    rcList.add(bindField);
                }
            }
        }
        return rcList;
    }

    /**
     * 将PrintMetadata对象元数据，解析为传递给设计器的Json
     *
     * @param printMetadata 基础模板元数据
     * @param lang 当前语言
     * @return
     */
    public static DesignerMetadata toDesignerMetadata(PrintMetadata printMetadata, String lang) {
        DesignerMetadata meta = MetadataUtil.toDesignerMetadata(printMetadata, lang);
        // The designer payload's paper map also carries the language used for the conversion.
        Map paper = (Map) meta.getMetadata().get("paper");
        paper.put("language", lang);
        return meta;
    }

    /**
     * Returns true with an empty message when all grids agree, otherwise false with the message
     * for the first mismatch found.
     */
    private static Tuple<Boolean, String> checkGridAndSubGrid(Map<String, Object> data) {
        if (data.isEmpty()) {
            return new Tuple<>(true, ""); // 没有数据子表格
        }
        String tipOne = ResManager.loadKDString("操作失败，数据表格添加标题行（或合计行）时，子数据表格也需添加标题行（或合计行）。", "PrintMetadataUtil_7", PROJECT_NAME);
        String tipTwo = ResManager.loadKDString("操作失败，数据表格未添加标题行（或合计行）时，子数据表格标题行（或合计行）需删除。", "PrintMetadataUtil_8", PROJECT_NAME);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Map<String, Object> value = (Map<String, Object>) entry.getValue();
            if (!value.containsKey("subGrid")) { // 在当前数据源中没有数据子表格;
                continue;
            }
            // Row flags are present only when set, so containsKey tells whether such a row exists.
            boolean parentTitleExist = value.containsKey("normalRow");
            boolean parentStatExist = value.containsKey("statisticRow");

            Map<String, Object> subGrid = (Map<String, Object>) value.get("subGrid");
            boolean subTitleExist = subGrid.containsKey("normalRow");
            boolean subStatExist = subGrid.containsKey("statisticRow");
            // E.g. a parent with a title row whose sub grid lacks one gets tipOne; the reverse
            // case gets tipTwo below.
            if (parentTitleExist && !subTitleExist || parentStatExist && !subStatExist) { // 父表格有而子表格缺少
                return new Tuple<>(false, tipOne);
            } else if ((!parentTitleExist && subTitleExist) || (!parentStatExist && subStatExist)){ // 父表格无而子表格有
                return new Tuple<>(false, tipTwo);
            }
        }
        return new Tuple<>(true, "");
    }
}
