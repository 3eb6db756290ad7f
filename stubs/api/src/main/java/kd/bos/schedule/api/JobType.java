/* Stand-in (host platform): how a background job runs: right away (REALTIME) or by a plan. */
package kd.bos.schedule.api;

public enum JobType {
    REALTIME, BIZ
}
