/* Stand-in (host platform): the print engine's microservice (its implementation is registered under "BosPrintService" in host/services.properties). */
package kd.bos.mservice.print;

import kd.bos.print.api.PrintWork;

public interface BosPrintService {

    /** Prints the work and gives the task id. */
    String doPrint(String taskId, PrintWork work);
}
