/*
 * Stand-in (print engine): the engine's unchecked error, carrying an error code (e.g. "5") beside its
 * message; getMessage() is the message text as given.
 */
package kd.bos.print.core.exception;

public class PrintException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    public PrintException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
