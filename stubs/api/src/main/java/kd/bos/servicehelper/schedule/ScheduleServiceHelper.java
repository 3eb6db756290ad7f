/*
 * Stand-in (host platform): the scheduler. dispatch runs the job's task class (an AbstractTask) right
 * away, on the calling thread and in its request context, with the job's parameters (after a JSON
 * round trip, as the scheduler stores them); queryTask reports the state the task left: status,
 * progress and the data it fed back (a failed task: FAILED, with the error as its failure reason).
 */
package kd.bos.servicehelper.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class ScheduleServiceHelper {

    private static final Log log = LogFactory.getLog(ScheduleServiceHelper.class);
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();

    /** Runs the job's task and gives the task id. */
    @SuppressWarnings("unchecked")
    public static String dispatch(JobInfo job) {
        TaskInfo info = new TaskInfo();
        info.setId(UUID.randomUUID().toString().replace("-", ""));
        info.setJobId(job.getId());
        info.setStatus("SCHEDULED");
        TASKS.put(info.getId(), info);
        AbstractTask task;
        try {
            task = (AbstractTask) TypesContainer.getOrRegister(job.getTaskClassname()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new KDBizException("cannot create the task " + job.getTaskClassname() + ": " + e);
        }
        task.bind(info);
        Map<String, Object> params = job.getParams() == null ? new HashMap<>()
                : SerializationUtils.fromJsonString(SerializationUtils.toJsonString(job.getParams()), Map.class);
        info.setStatus("RUNNING");
        try {
            task.execute(RequestContext.get(), params);
            info.setStatus("COMPLETED");
            info.setProgress(100);
        } catch (RuntimeException e) {
            log.error("task " + info.getId() + " failed", e);
            info.setStatus("FAILED");
            info.setFailureReason(String.valueOf(e.getMessage()));
        }
        return info.getId();
    }

    /** The state of a dispatched task, or null for an unknown id. */
    public static TaskInfo queryTask(String taskId) {
        return taskId == null ? null : TASKS.get(taskId);
    }
}
