/*
 * Unchecked exception that wraps a message and its underlying cause.
 */
package kd.bos.print.business.control;

public class ControlReaderException extends RuntimeException {
    public ControlReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
