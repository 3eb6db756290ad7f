/*
 * Stand-in (host platform): the formula engine, a plain evaluator of Excel-like formulas: numbers
 * (whole numbers are Long, others BigDecimal), texts in "" or '', variables by name, + - * / (+ joins
 * when a side is text, & always joins), comparisons (= == <> != < > <= >=), parentheses and the
 * functions the print designer offers (LEFT RIGHT SUBSTRING REPT TRIM LOWER UPPER FIND CONCAT SUBSTITUTE
 * REPLACE LEN, YEAR MONTH DAY NOW WEEK QUARTER TO_CHAR DATEDIF DATE, sum min max count avg if, ROUND
 * ROUNDUP ROUNDDOWN ABS INT; names in any case). Dates are Date values or "yyyy-MM-dd[ HH:mm:ss]" texts.
 * Errors: a syntax fault "cannot parse formula ..."; an unknown name "unknown name: x"; a date
 * function on other text "Illegal date string: .."; SUBSTRING past the end "String index out of range: n";
 * a gather function without arguments "0"; a wrong argument type a ClassCastException.
 */
package kd.bos.formula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class FormulaEngine {

    private final String text;
    private final Map<String, Object> variables;
    private int pos;

    private FormulaEngine(String text, Map<String, Object> variables) {
        this.text = text;
        this.variables = variables == null ? Map.of() : variables;
    }

    public static Object execExcelFormula(String formula, Map<String, Object> variables) {
        FormulaEngine engine = new FormulaEngine(formula.trim().startsWith("=") ? formula.trim().substring(1) : formula, variables);
        Object value = engine.comparison();
        engine.skip();
        if (engine.pos < engine.text.length()) {
            throw engine.fault("unexpected '" + engine.text.charAt(engine.pos) + "'");
        }
        return value;
    }

    // ---------------------------------------------------------------- parsing and evaluating

    private Object comparison() {
        Object left = additive();
        for (String op : new String[] {"==", "!=", "<>", "<=", ">=", "=", "<", ">"}) {
            if (take(op)) {
                int c = compare(left, additive());
                switch (op) {
                    case "==": case "=": return c == 0;
                    case "!=": case "<>": return c != 0;
                    case "<=": return c <= 0;
                    case ">=": return c >= 0;
                    case "<": return c < 0;
                    default: return c > 0;
                }
            }
        }
        return left;
    }

    private Object additive() {
        Object v = term();
        while (true) {
            if (take("&")) {
                v = str(v) + str(term());
            } else if (take("+")) {
                Object r = term();
                v = v instanceof Number && r instanceof Number ? num(v).add(num(r)) : str(v) + str(r);
            } else if (take("-")) {
                v = num(v).subtract(num(term()));
            } else {
                return v;
            }
        }
    }

    private Object term() {
        Object v = unary();
        while (true) {
            if (take("*")) {
                v = num(v).multiply(num(unary()));
            } else if (take("/")) {
                v = num(v).divide(num(unary()), MathContext.DECIMAL64);
            } else {
                return v;
            }
        }
    }

    private Object unary() {
        return take("-") ? num(unary()).negate() : primary();
    }

    private Object primary() {
        skip();
        if (pos >= text.length()) {
            throw fault("unexpected end");
        }
        char c = text.charAt(pos);
        if (take("(")) {
            Object v = comparison();
            expect(")");
            return v;
        }
        if (c == '"' || c == '\'') {
            int end = text.indexOf(c, pos + 1);
            if (end < 0) {
                throw fault("unclosed text");
            }
            String s = text.substring(pos + 1, end);
            pos = end + 1;
            return s;
        }
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            String n = text.substring(start, pos);
            return n.contains(".") ? new BigDecimal(n) : (Object) Long.valueOf(n);
        }
        if (Character.isLetter(c) || c == '_' || c == '$') {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '$')) {
                pos++;
            }
            String name = text.substring(start, pos);
            if (take("(")) {
                List<Object> args = new ArrayList<>();
                if (!take(")")) {
                    do {
                        args.add(comparison());
                    } while (take(","));
                    expect(")");
                }
                return call(name, args);
            }
            if ("true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name)) {
                return Boolean.valueOf(name);
            }
            if (!variables.containsKey(name)) {
                throw new IllegalArgumentException("unknown name: " + name);
            }
            return variables.get(name);
        }
        throw fault("unexpected '" + c + "'");
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean take(String token) {
        skip();
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!take(token)) {
            throw fault("'" + token + "' expected");
        }
    }

    private IllegalArgumentException fault(String what) {
        return new IllegalArgumentException("cannot parse formula at " + pos + ": " + what + " in " + text);
    }

    // ---------------------------------------------------------------- functions

    private static Object call(String name, List<Object> a) {
        switch (name.toUpperCase()) {
            case "LEFT": return str(a.get(0)).substring(0, Math.min(integer(a.get(1)), str(a.get(0)).length()));
            case "RIGHT": {
                String s = str(a.get(0));
                return s.substring(Math.max(0, s.length() - integer(a.get(1))));
            }
            case "SUBSTRING": {
                String s = str(a.get(0));
                int start = integer(a.get(1));
                if (start > s.length()) {
                    throw new StringIndexOutOfBoundsException(start);
                }
                return s.substring(start, Math.min(s.length(), start + integer(a.get(2))));
            }
            case "REPT": return str(a.get(0)).repeat(integer(a.get(1)));
            case "TRIM": return str(a.get(0)).trim();
            case "LOWER": return str(a.get(0)).toLowerCase();
            case "UPPER": return str(a.get(0)).toUpperCase();
            case "FIND": return (long) str(a.get(1)).indexOf(str(a.get(0)), a.size() > 2 ? integer(a.get(2)) : 0);
            case "CONCAT": {
                StringBuilder sb = new StringBuilder();
                a.forEach(v -> sb.append(str(v)));
                return sb.toString();
            }
            case "SUBSTITUTE": {
                String s = str(a.get(0));
                int at = s.indexOf(str(a.get(1)), Math.max(0, a.size() > 3 ? integer(a.get(3)) - 1 : 0));
                return at < 0 ? s : s.substring(0, at) + str(a.get(2)) + s.substring(at + str(a.get(1)).length());
            }
            case "REPLACE": return str(a.get(0)).replace(str(a.get(1)), str(a.get(2)));
            case "LEN": return (long) str(a.get(0)).length();
            case "YEAR": return (long) calendar(a.get(0)).get(Calendar.YEAR);
            case "MONTH": return (long) calendar(a.get(0)).get(Calendar.MONTH) + 1;
            case "DAY": return (long) calendar(a.get(0)).get(Calendar.DAY_OF_MONTH);
            case "NOW": return new Date();
            case "WEEK": return (long) calendar(a.get(0)).get(integer(a.get(1)) == 2 ? Calendar.WEEK_OF_MONTH : Calendar.WEEK_OF_YEAR);
            case "QUARTER": return (long) calendar(a.get(0)).get(Calendar.MONTH) / 3 + 1;
            case "TO_CHAR": return new SimpleDateFormat(str(a.get(1))).format(date(a.get(0)));
            case "DATE": {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(integer(a.get(0)), integer(a.get(1)) - 1, integer(a.get(2)));
                return c.getTime();
            }
            case "DATEDIF": {
                LocalDateTime from = LocalDateTime.ofInstant(date(a.get(1)).toInstant(), ZoneId.systemDefault());
                LocalDateTime to = LocalDateTime.ofInstant(date(a.get(0)).toInstant(), ZoneId.systemDefault());
                String unit = str(a.get(2)).toUpperCase();
                return "Y".equals(unit) ? ChronoUnit.YEARS.between(from, to)
                        : "M".equals(unit) ? ChronoUnit.MONTHS.between(from, to) : ChronoUnit.DAYS.between(from, to);
            }
            case "SUM": case "MIN": case "MAX": case "AVG": return gather(name.toUpperCase(), a);
            case "COUNT": return (long) a.size();
            case "IF": {
                Object c = a.get(0);
                boolean yes = c instanceof Boolean ? (Boolean) c : c instanceof Number ? num(c).signum() != 0 : !str(c).isEmpty();
                return yes ? a.get(1) : a.get(2);
            }
            case "ROUND": return num(a.get(0)).setScale(integer(a.get(1)), RoundingMode.HALF_UP);
            case "ROUNDUP": return num(a.get(0)).setScale(integer(a.get(1)), RoundingMode.UP);
            case "ROUNDDOWN": return num(a.get(0)).setScale(integer(a.get(1)), RoundingMode.DOWN);
            case "ABS": return num(a.get(0)).abs();
            case "INT": return num(a.get(0)).setScale(0, RoundingMode.DOWN);
            default: throw new IllegalArgumentException("unknown name: " + name);
        }
    }

    /** sum, min, max, avg: whole numbers stay whole (avg too), else decimals. */
    private static Object gather(String name, List<Object> a) {
        if (a.isEmpty()) {
            throw new ArrayIndexOutOfBoundsException("0");
        }
        boolean whole = true;
        BigDecimal result = null;
        for (Object v : a) {
            Number n = (Number) v;
            whole &= n instanceof Long || n instanceof Integer;
            BigDecimal d = num(n);
            result = result == null ? d : "MIN".equals(name) ? result.min(d) : "MAX".equals(name) ? result.max(d) : result.add(d);
        }
        if ("AVG".equals(name)) {
            result = whole ? result.divideToIntegralValue(BigDecimal.valueOf(a.size()))
                    : result.divide(BigDecimal.valueOf(a.size()), MathContext.DECIMAL64);
        }
        return whole ? (Object) result.longValue() : result;
    }

    // ---------------------------------------------------------------- values

    private static BigDecimal num(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) v).trim());
        }
        throw new ClassCastException("not a number: " + v);
    }

    private static int integer(Object v) {
        return num(v).intValue();
    }

    private static String str(Object v) {
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v == null ? "" : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) : v.toString();
    }

    private static Date date(Object v) {
        if (v instanceof Date) {
            return (Date) v;
        }
        String s = str(v).trim();
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Illegal date string: " + s);
        }
    }

    private static Calendar calendar(Object v) {
        Calendar c = Calendar.getInstance();
        c.setTime(date(v));
        return c;
    }

    private static int compare(Object l, Object r) {
        if (l instanceof Number && r instanceof Number) {
            return num(l).compareTo(num(r));
        }
        if (l instanceof Date || r instanceof Date) {
            return date(l).compareTo(date(r));
        }
        return str(l).compareTo(str(r));
    }
}
