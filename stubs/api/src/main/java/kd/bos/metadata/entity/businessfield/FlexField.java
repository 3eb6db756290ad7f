/* Stand-in (host platform): a flex (auxiliary property) field of an entity's design metadata. */
package kd.bos.metadata.entity.businessfield;

public class FlexField extends BasedataField {
}
