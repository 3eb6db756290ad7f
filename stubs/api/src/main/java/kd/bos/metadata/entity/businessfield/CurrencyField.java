/* Stand-in (host platform): a currency field of an entity's design metadata (refers to bd_currency). */
package kd.bos.metadata.entity.businessfield;

public class CurrencyField extends BasedataField {
}
