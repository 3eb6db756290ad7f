/* Stand-in (host platform): an error of the ORM. */
package kd.bos.dataentity.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class OrmException extends KDException {

    private static final long serialVersionUID = 1L;

    public OrmException(ErrorCode code, Object... args) {
        super(code, args);
    }
}
