/*
 * Stand-in (host platform): the base of a background task. The scheduler binds the task to the state
 * of its run; feedbackProgress and feedbackCustomdata write into that state (the data as JSON text),
 * which ScheduleServiceHelper.queryTask reports.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {

    private TaskInfo taskInfo = new TaskInfo();

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    /** Binds the task to the state of its run (the scheduler's call). */
    public void bind(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public void feedbackProgress(int progress, String desc, Map<String, Object> data) {
        synchronized (taskInfo) {
            taskInfo.setProgress(progress);
            taskInfo.setDesc(desc);
            if (data != null) {
                taskInfo.setData(SerializationUtils.toJsonString(data));
            }
        }
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        synchronized (taskInfo) {
            taskInfo.setData(SerializationUtils.toJsonString(data));
        }
    }
}
