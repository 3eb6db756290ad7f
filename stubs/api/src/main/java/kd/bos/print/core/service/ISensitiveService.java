/* Stand-in (print engine): the host's privacy (data masking) service. */
package kd.bos.print.core.service;

public interface ISensitiveService {

    /** Whether privacy rules are on, so that printed values may need masking. */
    boolean enablePrivacy();
}
