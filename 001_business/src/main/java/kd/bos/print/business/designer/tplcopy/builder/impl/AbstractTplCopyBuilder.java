/*
 * Provides shared clean-up helpers for template copy builders, each of which changes the objects
 * passed in rather than returning new ones. subDataGridClean takes the page control lists and a
 * map of sub-grid ids to clean flags. It removes flagged sub-grids and the controls whose parent
 * is one of them, and drops their ids from every DataGrid's sub-grid id list. cleanBaseDsControl
 * blanks a control's data binding, and cleanMerge blanks a grid row's merge settings. Subclasses
 * call these while walking the pages, and call subDataGridClean after collecting the flags.
 */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.business.designer.tplcopy.builder.ITplCopyBuilder;

/**
 * 模板复制抽象类，将符合条件的字段值置空
 */
public abstract class AbstractTplCopyBuilder implements ITplCopyBuilder {

    /**
     * logger日志
     */
    private static final Log logger = LogFactory.getLog(AbstractTplCopyBuilder.class);

    /**
     * 子母表清洗，删除映射中标记为需清洗的子表及其区域控件，
     * 并从母表的子表列表中移除对应子表
     *
     * @param allPages          pages 一维 分页，二维 pages 里的 fields
     * @param subGridCleanMap 子表id与是否需要清洗的状态
     */
    protected void subDataGridClean(List<List<Control>> allPages, Map<String, Boolean> subGridCleanMap) {
        // Only ids mapped to exactly TRUE are kept; null and false flags are skipped. For example,
        // {g1=true, g2=false, g3=null} yields {g1}, and an all-false map leaves the pages
        // untouched.
        Set<String> subGridAllNotMatchSet = new HashSet<>(16);
        subGridCleanMap.forEach((id, clean) -> {
            if (null != clean && clean) {
                subGridAllNotMatchSet.add(id);
            }
        });
        if (!subGridAllNotMatchSet.isEmpty()) {
            for (List<Control> fieldsPerPage : allPages) {
                if (CollectionUtils.isEmpty(fieldsPerPage)) {
                    continue;
                }
                // An explicit iterator is needed because controls are removed while this list is
                // being traversed; List.remove inside a for-each would throw
                // ConcurrentModificationException.
                Iterator<Control> itr = fieldsPerPage.iterator();
                while (itr.hasNext()) {
                    Control fieldC = itr.next();
                    String parentId = fieldC.getParentId();
                    String curId = fieldC.getId();
                    // 从母表中移除子表引用
                    if (fieldC instanceof DataGrid) {
                        DataGrid fieldDG = (DataGrid) fieldC;
                        // Flagged ids are removed through the iterator of the list this getter
                        // returns, so a parent grid stops referring to a sub-grid that is about to
                        // be deleted.
                        List<String> subGridId = fieldDG.getSubGridId();
                        if (!CollectionUtils.isEmpty(subGridId)) {
                            Iterator<String> subItr = subGridId.iterator();
                            while (subItr.hasNext()) {
                                if (subGridAllNotMatchSet.contains(subItr.next())) {
                                    subItr.remove();
                                }
                            }
                        }
                    }

                    // 删除子表与子表的区域控件
                    if (null != curId && subGridAllNotMatchSet.contains(curId) ||
                            (null != parentId && subGridAllNotMatchSet.contains(parentId))) {
                        // Because && binds tighter than ||, a control is removed when its own id
                        // is flagged (the sub-grid itself) or when its parentId is flagged (a
                        // control placed inside that sub-grid's area).
                        itr.remove();
                    }
                }
            }
        }
    }

    /**
     * 数据源与字段清除
     *
     * @param fieldBDC BaseDsControl
     */
    protected void cleanBaseDsControl(BaseDsControl fieldBDC) {
        // Bindings are set to empty strings and an empty LocaleValue rather than null.
        fieldBDC.setBindField("");
        fieldBDC.setBindText(new LocaleValue(""));
        fieldBDC.setDataSource("");
        fieldBDC.setDsType("");
        // Text controls also keep the text shown in the designer, which would otherwise still
        // display the old field.
        if (fieldBDC instanceof Text) {
            Text fieldT = (Text) fieldBDC;
            fieldT.setViewText("");
        }
    }

    /**
     * 合并相关内容清除
     *
     * @param fieldDGR DataGridRow
     */
    protected void cleanMerge(DataGridRow fieldDGR) {
        fieldDGR.setMergeByField("");
        fieldDGR.setMergeByFieldText(new LocaleValue(""));
        // The summary field list is replaced with a new empty list, not cleared in place.
        fieldDGR.setMergeSummaryField(new ArrayList<>(1));
        fieldDGR.setMergeSummaryFieldText(new LocaleValue(""));
    }
}
