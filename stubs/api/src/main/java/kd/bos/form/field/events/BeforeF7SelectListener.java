/* Stand-in (host platform): listens to a basedata field's F7 list opening. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
