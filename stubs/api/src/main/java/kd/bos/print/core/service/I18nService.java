/* Stand-in (print engine): the host's service for language-dependent amount text. */
package kd.bos.print.core.service;

public interface I18nService {

    /** An amount as Chinese upper-case money text, with the currency in front when showCurrency. */
    String amountConvertZhUppercase(boolean showCurrency, String currencyNumber, String currencyCode, String amount);

    /** An amount as English upper-case money text, with the currency when showCurrency. */
    String amountConvertEnUppercase(boolean showCurrency, String currencyNumber, String amount);
}
