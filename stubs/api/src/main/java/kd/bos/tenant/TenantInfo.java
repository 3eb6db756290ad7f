/* Stand-in (host platform): a tenant: its id and the number of the instance it runs on. */
package kd.bos.tenant;

public class TenantInfo {

    private final String id;
    private final String instanceNumber;

    public TenantInfo(String id, String instanceNumber) {
        this.id = id;
        this.instanceNumber = instanceNumber;
    }

    public String getId() {
        return id;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }
}
