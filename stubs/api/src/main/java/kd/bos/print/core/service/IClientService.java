/* Stand-in (print engine): the host's channel to a print client. */
package kd.bos.print.core.service;

public interface IClientService {

    /** Stores the result of a job printed on the client. */
    void savePrtResult(PrtAttach prtAttach);
}
