/* Stand-in (host platform): the i18n service of the print services: amounts as upper-case text. */
package kd.bos.svc.acl.i18n;

public interface I18nService {

    /** The amount as upper-case money text in the language; the currency shows unless showCurrency is "false". */
    String amountConvertUppercase(String lang, String currencyNumber, String amount, String showCurrency);
}
