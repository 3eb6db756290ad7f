/* Stand-in (host platform): a stepper (number spinner) field of an entity's design metadata. */
package kd.bos.metadata.entity.commonfield;

public class StepperField extends Field<Object> {
}
