/* Stand-in (host platform): an assistant data field of an entity's design metadata (refers to bos_assistantdata_detail). */
package kd.bos.metadata.entity.businessfield;

public class AssistantField extends BasedataField {
}
