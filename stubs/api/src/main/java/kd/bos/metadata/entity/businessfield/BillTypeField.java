/* Stand-in (host platform): a bill type field of an entity's design metadata (refers to bos_billtype). */
package kd.bos.metadata.entity.businessfield;

public class BillTypeField extends BasedataField {
}
