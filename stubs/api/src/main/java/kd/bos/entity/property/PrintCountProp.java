/* Stand-in (host platform): the print count of a bill; its record model tells which printing counts ("print": printing from the print function, "operate" or none: the bill's print operation). */
package kd.bos.entity.property;

public class PrintCountProp extends IntegerProp {
    private String recordModel;

    public String getRecordModel() {
        return recordModel;
    }

    public void setRecordModel(String recordModel) {
        this.recordModel = recordModel;
    }

    /** What a print count records. */
    public enum PrintRecordModel {
        PRINT("print"), OPERATE("operate");

        private final String value;

        PrintRecordModel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
