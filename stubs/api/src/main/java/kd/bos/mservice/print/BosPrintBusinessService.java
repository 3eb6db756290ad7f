/* Stand-in (host platform): the print module's business microservice (implemented by the project). */
package kd.bos.mservice.print;

import kd.bos.print.api.metedata.PrintMetadata;

public interface BosPrintBusinessService<T> {

    String doPrint(String taskId, T work);

    PrintMetadata getPrintMetadata(String tplId);
}
