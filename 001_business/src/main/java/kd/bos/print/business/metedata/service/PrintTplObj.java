/*
 * Pairs the PrintMetadata produced by an update with the per-language value map built alongside
 * it, so updatePrintMeta can return both in one value.
 */
package kd.bos.print.business.metedata.service;

import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;

public class PrintTplObj {

    private Map<String,LocaleValue> localeValueMap;
    private PrintMetadata printMetadata;

    /**
     * Stores both references as given; either may be replaced later through the setters.
     */
    public PrintTplObj(PrintMetadata printMetadata, Map<String, LocaleValue> localeValueMap){
        this.printMetadata = printMetadata;
        this.localeValueMap = localeValueMap;
    }

    public Map<String, LocaleValue> getLocaleValueMap() {
        return localeValueMap;
    }

    public void setLocaleValueMap(Map<String, LocaleValue> localeValueMap) {
        this.localeValueMap = localeValueMap;
    }

    public PrintMetadata getPrintMetadata() {
        return printMetadata;
    }

    public void setPrintMetadata(PrintMetadata printMetadata) {
        this.printMetadata = printMetadata;
    }
}
