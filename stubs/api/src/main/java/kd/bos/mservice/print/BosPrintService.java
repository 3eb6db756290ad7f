/* Stand-in (host platform): the print engine's microservice (its implementation is registered under "BosPrintService" in host/services.properties). */
package kd.bos.mservice.print;

import java.util.List;

import kd.bos.print.api.PrintWork;

public interface BosPrintService {

    /** Prints the work and gives the task id. */
    String doPrint(String taskId, PrintWork work);

    /** Renders the work as a preview and gives the URL of its file. */
    String doPreview(PrintWork work);

    /** Resolves formula data; "validateFormula" checks it and throws its fault. */
    Object formulaResolution(List<Object> formulaData, String type);

    /** As formulaResolution(formulaData, type), for a template of this layout version. */
    Object formulaResolution(List<Object> formulaData, String type, String tplVersion);
}
