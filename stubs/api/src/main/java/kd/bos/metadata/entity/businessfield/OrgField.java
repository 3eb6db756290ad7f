/* Stand-in (host platform): an organization field of an entity's design metadata (refers to bos_org). */
package kd.bos.metadata.entity.businessfield;

public class OrgField extends BasedataField {
}
