/* Stand-in (host platform): the domain model of the designer; its version goes to the form designer as a client parameter. */
package kd.bos.metadata.domainmodel;

import kd.bos.host.Settings;

public class DomainModelType {

    /** The model version: setting "meta.modelVersion", default "1.0". */
    public static String getVersion() {
        return Settings.get("meta.modelVersion", "1.0");
    }
}
