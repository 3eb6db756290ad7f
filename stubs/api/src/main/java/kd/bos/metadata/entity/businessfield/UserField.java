/* Stand-in (host platform): a user field of an entity's design metadata (refers to bos_user). */
package kd.bos.metadata.entity.businessfield;

public class UserField extends BasedataField {
}
