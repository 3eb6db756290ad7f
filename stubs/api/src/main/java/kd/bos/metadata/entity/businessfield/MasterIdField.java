/* Stand-in (host platform): the master id field of base data (refers to the master base data). */
package kd.bos.metadata.entity.businessfield;

public class MasterIdField extends BasedataField {
}
