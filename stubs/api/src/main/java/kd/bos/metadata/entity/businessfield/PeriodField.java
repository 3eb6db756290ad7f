/* Stand-in (host platform): an accounting period field of an entity's design metadata (refers to bd_period). */
package kd.bos.metadata.entity.businessfield;

public class PeriodField extends BasedataField {
}
