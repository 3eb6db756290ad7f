/* Stand-in (host platform): a multi-language text field; its texts are kept per language in the entity's "_l" table. */
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp() {
        setLocalizable(true);
    }
}
