/* Stand-in (print engine): the host's service for print results; the engine saves a task's files and result, and reads them. */
package kd.bos.print.core.service;

public interface IAttachmentService {

    /** The result (files) of a print task. */
    PrtAttach getPrtAttach(String taskId);

    /** Keeps a result file and gives where it is (a URL when previewing, else a file path or temp key). */
    String savePrtFile(String fileName, byte[] bytes);

    /** Stores the result of a print task with its files. */
    void savePrtResult(PrtAttach prtAttach);
}
