/*
 * Stand-in (host platform): the default i18n service. Chinese ("zh_CN", "zh_TW") upper-case money text
 * comes from the engine's currency formatter; other languages get English words in capitals, e.g.
 * 1234.5 gives "ONE THOUSAND TWO HUNDRED AND THIRTY FOUR AND CENTS FIFTY ONLY", with the currency
 * number in front ("USD ...") when it shows. Text that is no number comes back unchanged.
 */
package kd.bos.svc.acl.i18n;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Locale;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;

public class DefaultI18nService implements I18nService {

    private static final String[] ONES = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE",
        "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN"};
    private static final String[] TENS = {"", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY", "EIGHTY", "NINETY"};
    private static final String[] GROUPS = {"", " THOUSAND", " MILLION", " BILLION", " TRILLION"};

    @Override
    public String amountConvertUppercase(String lang, String currencyNumber, String amount, String showCurrency) {
        boolean show = !"false".equalsIgnoreCase(showCurrency);
        if (lang != null && lang.startsWith("zh")) {
            Locale locale = "zh_TW".equals(lang) ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE;
            return CurrencyFormatManager.shareInstance().upperFomat(currencyNumber, locale, new Variant(amount), show);
        }
        if (amount == null || amount.trim().isEmpty()) {
            return "";
        }
        BigDecimal number;
        try {
            number = new BigDecimal(amount.trim().replace(",", "")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return amount;
        }
        StringBuilder sb = new StringBuilder();
        if (show && currencyNumber != null && !currencyNumber.trim().isEmpty()) {
            sb.append(currencyNumber.trim().toUpperCase(Locale.ENGLISH)).append(' ');
        }
        if (number.signum() < 0) {
            sb.append("MINUS ");
            number = number.negate();
        }
        sb.append(words(number.toBigInteger()));
        int cents = number.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        if (cents > 0) {
            sb.append(" AND CENTS ").append(words(BigInteger.valueOf(cents)));
        }
        return sb.append(" ONLY").toString();
    }

    private static String words(BigInteger n) {
        if (n.signum() == 0) {
            return ONES[0];
        }
        StringBuilder sb = new StringBuilder();
        String digits = n.toString();
        int groups = (digits.length() + 2) / 3;
        for (int g = groups - 1; g >= 0; g--) {
            int end = digits.length() - g * 3;
            int value = Integer.parseInt(digits.substring(Math.max(0, end - 3), end));
            if (value > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(hundreds(value)).append(GROUPS[Math.min(g, GROUPS.length - 1)]);
            }
        }
        return sb.toString();
    }

    private static String hundreds(int value) {
        StringBuilder sb = new StringBuilder();
        int h = value / 100;
        int rest = value % 100;
        if (h > 0) {
            sb.append(ONES[h]).append(" HUNDRED");
            if (rest > 0) {
                sb.append(" AND ");
            }
        }
        if (rest >= 20) {
            sb.append(TENS[rest / 10]);
            if (rest % 10 > 0) {
                sb.append(' ').append(ONES[rest % 10]);
            }
        } else if (rest > 0) {
            sb.append(ONES[rest]);
        }
        return sb.toString();
    }
}
