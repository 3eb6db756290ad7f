/*
 * Stand-in (print engine): where a print task keeps its result files - code "0" the persistent file
 * server, code "2" the temporary file cache, whose files live getTimeout() seconds.
 */
package kd.bos.print.core.execute;

public enum PFileStorageType {
    FILE_SERVER("0", 0),
    TEMP_FILE("2", 7200);

    private final String code;
    private final int timeout;

    PFileStorageType(String code, int timeout) {
        this.code = code;
        this.timeout = timeout;
    }

    public String getCode() {
        return code;
    }

    public int getTimeout() {
        return timeout;
    }
}
