/*
 * Stand-in (print engine): formats amounts as Chinese upper-case money text, e.g. 1234.5 gives
 * "壹仟贰佰叁拾肆元伍角" and 100 gives "壹佰元整". A traditional-Chinese locale (zh_TW) uses the traditional
 * characters; any other locale the simplified ones. With showCurrency the currency's name (人民币 for CNY,
 * the code itself when unknown) goes in front. Amounts are rounded half up to cents; text that is no
 * number comes back unchanged.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common.currency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.print.core.ctrl.common.variant.Variant;

public final class CurrencyFormatManager {

    private static final CurrencyFormatManager INSTANCE = new CurrencyFormatManager();

    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] DIGITS_TW = {"零", "壹", "貳", "參", "肆", "伍", "陸", "柒", "捌", "玖"};
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] GROUPS = {"", "万", "亿", "万亿"};
    private static final String[] GROUPS_TW = {"", "萬", "億", "萬億"};

    private static final Map<String, String> CURRENCY_NAMES = new HashMap<>();

    static {
        CURRENCY_NAMES.put("CNY", "人民币");
        CURRENCY_NAMES.put("HKD", "港币");
        CURRENCY_NAMES.put("TWD", "新台币");
        CURRENCY_NAMES.put("USD", "美元");
        CURRENCY_NAMES.put("EUR", "欧元");
        CURRENCY_NAMES.put("GBP", "英镑");
        CURRENCY_NAMES.put("JPY", "日元");
    }

    private CurrencyFormatManager() {
    }

    public static CurrencyFormatManager shareInstance() {
        return INSTANCE;
    }

    public String upperFomat(String currencyCode, Locale locale, Variant amount, boolean showCurrency) {
        Object value = amount == null ? null : amount.getValue();
        if (value == null || value.toString().trim().isEmpty()) {
            return "";
        }
        BigDecimal number;
        try {
            number = value instanceof BigDecimal ? (BigDecimal) value
                    : new BigDecimal(value.toString().trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return value.toString();
        }
        boolean traditional = locale != null && "TW".equalsIgnoreCase(locale.getCountry());
        String text = toUpper(number, traditional);
        if (showCurrency && currencyCode != null && !currencyCode.trim().isEmpty() && !"-".equals(currencyCode)) {
            String name = CURRENCY_NAMES.get(currencyCode.trim().toUpperCase(Locale.ENGLISH));
            text = (name == null ? currencyCode.trim() : name) + text;
        }
        return text;
    }

    private static String toUpper(BigDecimal number, boolean traditional) {
        String[] digits = traditional ? DIGITS_TW : DIGITS;
        String[] groups = traditional ? GROUPS_TW : GROUPS;
        StringBuilder sb = new StringBuilder();
        if (number.signum() < 0) {
            sb.append(traditional ? "負" : "负");
            number = number.negate();
        }
        number = number.setScale(2, RoundingMode.HALF_UP);
        String integer = number.toBigInteger().toString();
        int cents = number.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        int jiao = cents / 10;
        int fen = cents % 10;
        boolean hasInteger = !"0".equals(integer);
        if (hasInteger) {
            appendInteger(sb, integer, digits, groups);
            sb.append(traditional ? "圓" : "元");
        }
        if (cents == 0) {
            if (!hasInteger) {
                sb.append(digits[0]).append(traditional ? "圓" : "元");
            }
            sb.append("整");
            return sb.toString();
        }
        if (jiao > 0) {
            sb.append(digits[jiao]).append("角");
        } else if (hasInteger) {
            sb.append(digits[0]);
        }
        if (fen > 0) {
            sb.append(digits[fen]).append("分");
        }
        return sb.toString();
    }

    private static void appendInteger(StringBuilder sb, String integer, String[] digits, String[] groups) {
        int len = integer.length();
        boolean pendingZero = false;
        boolean groupHasDigit = false;
        int start = sb.length();
        for (int i = 0; i < len; i++) {
            int d = integer.charAt(i) - '0';
            int pos = len - 1 - i;
            if (d == 0) {
                pendingZero = true;
            } else {
                if (pendingZero && sb.length() > start) {
                    sb.append(digits[0]);
                }
                pendingZero = false;
                groupHasDigit = true;
                sb.append(digits[d]).append(UNITS[pos % 4]);
            }
            if (pos % 4 == 0) {
                if (groupHasDigit && pos > 0) {
                    sb.append(groups[Math.min(pos / 4, groups.length - 1)]);
                }
                groupHasDigit = false;
            }
        }
    }
}
