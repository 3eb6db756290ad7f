/* Stand-in (print engine): the host's channel to a print client. */
package kd.bos.print.core.service;

import kd.bos.print.core.execute.qrender.CJob;

public interface IClientService {

    /** Sends a part of a job to the client's printer. */
    void execute(CJob cJob);

    /** Stores the result of a job printed on the client. */
    void savePrtResult(PrtAttach prtAttach);
}
