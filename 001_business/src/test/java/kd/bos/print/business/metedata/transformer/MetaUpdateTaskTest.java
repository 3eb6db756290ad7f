package kd.bos.print.business.metedata.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.db.Store;
import kd.bos.metadata.print.control.BaseContainer;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.DataGrid;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.metadata.print.control.SubDataColumn;
import kd.bos.metadata.print.control.SubDataGrid;
import kd.bos.metadata.print.control.SubDataRow;
import kd.bos.print.business.metedata.bean.MetaUpdateResult;
import kd.bos.print.business.metedata.transformer.convert.support.container.SubDataGridConverter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class MetaUpdateTaskTest {

    @BeforeEach
    void emptyStore() {
        Store.reset();
    }

    @Test
    void aTemplateWithoutMetadataIsReportedWithoutScore() {
        JobInfo job = new JobInfo();
        job.setTaskClassname(MetaUpdateTask.class.getName());
        job.setParams(Map.of("tplIds", List.of("NOPE")));
        TaskInfo task = ScheduleServiceHelper.queryTask(ScheduleServiceHelper.dispatch(job));
        String json = (String) JSON.parseObject(task.getData()).get(TransformerConstants.META_UPDATE_RESULT_KEY);
        MetaUpdateResult result = JSON.parseArray(json, MetaUpdateResult.class).get(0);
        assertEquals("NOPE", result.getTplId());
        assertEquals(0, BigDecimal.ZERO.compareTo(result.getCompatibility()));
        assertEquals("该模板元数据为空。", result.getDifferenceAnalysis());
        assertEquals(100, task.getProgress());
    }

    @Test
    void theSubGridsOfADataGridAreListedUnderIt() {
        Map<String, BaseControl<?>> items = new HashMap<>();
        DataGrid grid = add(items, new DataGrid(), "g1", "paper");
        DataRow row = add(items, new DataRow(), "r1", "g1");
        grid.get().add(row);
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("mapItems", items);
        ctx.put("paperId", "paper");
        SubDataGridConverter<SubDataGrid, kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid> converter = new SubDataGridConverter<>();
        for (String id : new String[]{"s0", "s1"}) {
            row.get().add(add(items, new DataCell(), "c" + id, "r1"));
            SubDataGrid sub = add(items, new SubDataGrid(), id, "c" + id);
            sub.get().add(add(items, new SubDataColumn(), id + "c", id));
            sub.get().add(add(items, new SubDataRow(), id + "r", id));
            ctx.put("hasStatRow" + id, true);
            converter.convert(sub, ctx);
        }
        assertEquals(List.of("s0", "s1"), ctx.get("dataGrid_g1"));
    }

    private static <C extends BaseControl<?>> C add(Map<String, BaseControl<?>> items, C control, String id, String parentId) {
        control.setId(id);
        control.setKey(id);
        control.setParentId(parentId);
        control.setWidth(new LocaleString("zh_CN", "10mm"));
        control.setHeight(new LocaleString("zh_CN", "8mm"));
        items.put(id, control);
        return control;
    }
}
