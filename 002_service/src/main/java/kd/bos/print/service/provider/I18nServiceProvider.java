/*
 * Turns amounts into Chinese or English uppercase words through a lazily created singleton. When
 * the platform i18n service is the default implementation, Chinese conversion uses the print
 * engine's currency formatter. In all other cases, both methods delegate to the platform service.
 */
package kd.bos.print.service.provider;

import java.util.Locale;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.Language;
import kd.bos.print.core.model.UppercaseType;
import kd.bos.print.core.service.I18nService;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.acl.i18n.DefaultI18nService;

public class I18nServiceProvider implements I18nService {

    private static final kd.bos.svc.acl.i18n.I18nService i18nService = AclAdapter.getI18nService();
    /**
     * volatile makes the double-checked locking in getProvider publish a fully constructed
     * instance to other threads.
     */
    private static volatile I18nServiceProvider provider = null;

    private I18nServiceProvider() {
    }

    public static I18nService getProvider() {
        if (provider == null) {
            synchronized (I18nServiceProvider.class) {
                if (provider == null) {
                    provider = new I18nServiceProvider();
                }
            }
        }
        return provider;
    }

    @Override
    public String amountConvertZhUppercase(boolean showCurrency, String currencyNumber, String currencyCode, String amount) {
        if (i18nService instanceof DefaultI18nService) {
            // The language comes from the execution context. When it maps to no known Language,
            // the locale stays Simplified Chinese.
            Language language = Language.getLanguage(ExecuteContext.get().getLang());
            Locale localeLang = Locale.SIMPLIFIED_CHINESE;
            if (language != null) {
                localeLang = language.getLocale();
            }
            // This branch formats by currencyCode and ignores currencyNumber. The delegating
            // branch below uses currencyNumber instead.
            return CurrencyFormatManager.shareInstance().upperFomat(
                currencyCode, localeLang, new Variant(amount), showCurrency);
        }
        // showCurrency true is passed as an empty string and false as "false"; the English
        // conversion uses the same encoding.
        return i18nService.amountConvertUppercase(
                UppercaseType.ZH_UPPER.getLang(), currencyNumber, amount, showCurrency ? "" : "false");
    }

    @Override
    public String amountConvertEnUppercase(boolean showCurrency, String currencyNumber, String amount) {
        return i18nService.amountConvertUppercase(
                UppercaseType.EN_UPPER.getLang(), currencyNumber, amount, showCurrency ? "" : "false");
    }
}
