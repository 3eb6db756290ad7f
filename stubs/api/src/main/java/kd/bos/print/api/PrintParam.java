/* Stand-in (print engine): a print job with the bill form to take print settings from and the print language. */
package kd.bos.print.api;

public class PrintParam extends PrintWork {

    private static final long serialVersionUID = 1L;

    private String billFormId;
    private String printLang;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }
}
