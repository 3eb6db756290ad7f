/* Stand-in (host platform): the platform's common error codes. */
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode sQL = new ErrorCode("bos.sql", "%s");
    public static final ErrorCode sQLDuplicateKey = new ErrorCode("bos.sQLDuplicateKey", "%s");
    public static final ErrorCode downloadFailed = new ErrorCode("bos.downloadFailed", "download failed");
    public static final ErrorCode bOS = new ErrorCode("bos", "%s");
}
