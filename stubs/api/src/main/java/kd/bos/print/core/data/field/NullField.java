/* Stand-in (print engine): the empty value of the print data; get() gives the one shared instance. */
package kd.bos.print.core.data.field;

public final class NullField extends Field {

    private static final NullField INSTANCE = new NullField();

    private NullField() {
        super(null);
    }

    public static NullField get() {
        return INSTANCE;
    }

    @Override
    public void setDisplayVal(String displayVal) {
        // the shared empty value stays empty
    }

    @Override
    public void setFormat(String format) {
        // the shared empty value stays empty
    }

    @Override
    public void setDesensitive(boolean desensitive) {
        // the shared empty value stays as it is
    }
}
