/*
 * Stand-in (print engine): the life of a running print task, by task id. A task registers with
 * create(taskId) and looks at isStop() between its parts; setStop() (e.g. the user stopped client
 * printing) asks it to stop; remove(taskId) ends the record. get(taskId) is null for no running task.
 */
package kd.bos.print.core.execute;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExecuteLife {

    private static final Map<String, ExecuteLife> RUNNING = new ConcurrentHashMap<>();

    private final String taskId;
    private volatile boolean stop;

    private ExecuteLife(String taskId) {
        this.taskId = taskId;
    }

    public static ExecuteLife create(String taskId) {
        return RUNNING.computeIfAbsent(taskId, ExecuteLife::new);
    }

    public static ExecuteLife get(String taskId) {
        return taskId == null ? null : RUNNING.get(taskId);
    }

    public static void remove(String taskId) {
        if (taskId != null) {
            RUNNING.remove(taskId);
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public void setStop() {
        this.stop = true;
    }

    public boolean isStop() {
        return stop;
    }
}
