/* Stand-in (print engine): the host's service for print results; the engine reads a task's result. */
package kd.bos.print.core.service;

public interface IAttachmentService {

    /** The result (files) of a print task. */
    PrtAttach getPrtAttach(String taskId);
}
