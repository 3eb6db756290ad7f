/*
 * Dispatches MetaUpdateTask through ScheduleServiceHelper with a tplIds parameter and reads
 * results from the task's data, a JSON object whose entry under META_UPDATE_RESULT_KEY is itself a
 * JSON array string of MetaUpdateResult. With an emptied store no template has metadata, so each
 * id comes back with zero compatibility and the empty-metadata text, and progress finishes at 100.
 */
package kd.bos.print.business.metedata.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.db.Store;
import kd.bos.print.business.metedata.bean.MetaUpdateResult;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

class MetaUpdateTaskTest {

    @BeforeEach
    void emptyStore() {
        // Emptied so none of the ids used below match a stored template.
        Store.reset();
    }

    @Test
    void aTemplateWithoutMetadataIsReportedWithoutScore() {
        JobInfo job = new JobInfo();
        job.setTaskClassname(MetaUpdateTask.class.getName());
        job.setParams(Map.of("tplIds", List.of("NOPE")));
        TaskInfo task = ScheduleServiceHelper.queryTask(ScheduleServiceHelper.dispatch(job));
        // The result list is stored as a string inside the task data, hence the second parse.
        String json = (String) JSON.parseObject(task.getData()).get(TransformerConstants.META_UPDATE_RESULT_KEY);
        MetaUpdateResult result = JSON.parseArray(json, MetaUpdateResult.class).get(0);
        assertEquals("NOPE", result.getTplId());
        // compareTo rather than equals, since BigDecimal.equals also compares scale: 0.00 does not
        // equal 0 but compares as 0.
        assertEquals(0, BigDecimal.ZERO.compareTo(result.getCompatibility()));
        assertEquals("该模板元数据为空。", result.getDifferenceAnalysis());
        assertEquals(100, task.getProgress());
    }

    @Test
    void moreThanAHundredTemplatesWithoutMetadataAreEachReported() {
        List<String> ids = new ArrayList<>();
        // i runs from 0 to 100 inclusive, giving 101 ids, one past a hundred.
        for (int i = 0; i <= 100; i++) {
            ids.add("NOPE" + i);
        }
        JobInfo job = new JobInfo();
        job.setTaskClassname(MetaUpdateTask.class.getName());
        job.setParams(Map.of("tplIds", ids));
        TaskInfo task = ScheduleServiceHelper.queryTask(ScheduleServiceHelper.dispatch(job));
        String json = (String) JSON.parseObject(task.getData()).get(TransformerConstants.META_UPDATE_RESULT_KEY);
        List<MetaUpdateResult> results = JSON.parseArray(json, MetaUpdateResult.class);
        assertEquals(101, results.size());
        // The 101st result is expected to carry the last id, NOPE100, at index 100.
        assertEquals("NOPE100", results.get(100).getTplId());
        assertEquals("该模板元数据为空。", results.get(100).getDifferenceAnalysis());
    }
}
