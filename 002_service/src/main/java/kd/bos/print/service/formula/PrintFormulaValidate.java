/*
 * Checks print formulas by running them against sample values instead of real bill data.
 * getVariableValue picks a sample for each bound field from its textFormat: the largest int for
 * Number and Amount, a Date or date text for Date, time text for Time, and the long text constant
 * for anything else. transferVariableValue hands these samples through unchanged.
 * executeFormulaCalculate then runs each function through FormulaEngine and turns a null result or
 * any exception into a KDBizException with a targeted message, so a formula passes only if every
 * function evaluates without error. beforeFieldExp and splitExceptionProcess reject structural
 * problems earlier in the parse.
 */
package kd.bos.print.service.formula;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 函数合法性校验
 */
public final class PrintFormulaValidate extends AbstractPrintFormulaParser {

	/**
	 * Codes carried in the ErrorCode of the KDBizException thrown by executeFormulaCalculate for
	 * the SUBSTRING out-of-range, non-date time argument and line-break cases.
	 */
	private static final String IDX_OUTOFRANGE_WARNING_CODE = "SYS.cts.WARNING_001";
	private static final String IDX_OUTOFRANGE_DATE_WARNING_CODE = "SYS.cts.DATE_WARNING_001";
	private static final String LINEFEED_WARNING_CODE ="SYS.cts.LINEFEED_WARNING_001";

	// 用于substring的start_num参数发生长度溢出时的校验,请注意这个长度跟绑定字段的maxlength要保持一致
	private static final String DEF_TEXT_200_CHARS = "texttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttexttext";

	private static final Log logger = LogFactory.getLog(PrintFormulaValidate.class);

	@Override
	protected Object getVariableValue(Map fieldItem, Deque<FunctionInfo> funStack) {
		Object value;
		String tf = (String) fieldItem.get("textFormat");
		// Both numeric formats get Integer.MAX_VALUE, so numeric functions are exercised with the
		// largest int value.
		if ("Number".equals(tf) || "Amount".equals(tf)) {
			// 测试数字
			value = Integer.MAX_VALUE;
		} else if ("Date".equals(tf)) {
			// A real Date object is supplied only when the function at the head of the stack is
			// TO_CHAR, which formats dates; in every other position a date field is tested as date
			// text.
			if (!funStack.isEmpty() && "TO_CHAR".equals(funStack.getFirst().getName())) {
				// 测试TO_CHAR里的日期
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = null;
				// The literal matches the pattern, so parsing succeeds; if it ever failed, the
				// error is logged and the sample stays null.
				try {
					date = sf.parse("2018-08-08 01:02:03");
				} catch (ParseException e) {
					logger.error(ResManager.loadKDString("PrintFormulaValidate.transferVariableValue解析日期失败。",
							"FormulaCheckValue_0", "bos-print-service"));
				}
				value = date;
			} else {
				// 测试日期文本
				value = "2018-08-08 01:02:03";
			}
		} else if ("Time".equals(tf)) {
			value = "01:02:03";
		} else {
			// 测试文本
			value = DEF_TEXT_200_CHARS;
		}

		return value;
	}

	@Override
	protected Object transferVariableValue(Object value, String dataSource, String textFormat, String function) {
		// Samples already have the shape the functions need, so no conversion by data source or
		// format is done here.
		return value;
	}

	@Override
	protected void splitExceptionProcess() {
		// Any failure to split the expression is reported with the general syntax checklist.
		throw new KDBizException(ResManager.loadKDString(getExceptionTips(), "FormulaParseValue_0", "bos-print-service"));
	}

	@Override
	protected void beforeFieldExp(Deque<FunctionInfo> funStack, int index, List<Object> expressions) {
		// Inside an aggregate function, two field maps in a row mean a missing comma; for example
		// [SUM, field A, field B] with index at field A throws here.
		if (isGather(funStack) && index + 1 < expressions.size() && expressions.get(index + 1) instanceof Map) {
			throw new KDBizException(ResManager.loadKDString("集合函数中参数之间需以逗号相隔。", "PrintFormulaValidate_0",
					"bos-print-service"));
		}

	}

	@Override
	protected void beforeLiteralExp(Deque<FunctionInfo> funStack, String literalExp, int index, List<Object> expressions) {
	}

	public static String getExceptionTips() {
		return ResManager.loadKDString(
				"请检查核对函数语法后重新输入： 1.符号是否为英文输入状态下输入；2.手动输入文本时，是否使用英文双引号标识 (如 \"输入的文字\")；3.函数中是否存在多余的逗号，(如 函数(1,))；4.函数是否缺少参数或参数类型不匹配；5.是否存在并行函数，如函数(1)函数(1)；6.是否存在换行符导致函数不完整。",
				"FormulaParseValue_0", "bos-print-service");
	}

	@Override
	protected StringBuilder executeFormulaCalculate(List<String> functions, Map<String, Object> variableMap) {
		StringBuilder result = new StringBuilder();
		for (String function : functions) {
			// "_enter_" entries are line breaks: a platform line separator is appended and nothing
			// is evaluated.
			if ("_enter_".equals(function)) {
				// 模拟换行符
				result.append(System.lineSeparator());
				continue;
			}
			try {
				Object execResult = FormulaEngine.execExcelFormula(function, variableMap);
				// A null result is treated as a syntax error and gets the same checklist message.
				if (execResult != null) {
					if (execResult instanceof BigDecimal) {
						// toPlainString avoids scientific notation; for example a value of 1E+3 is
						// appended as "1000".
						result.append(((BigDecimal) execResult).toPlainString());
					} else {
						result.append(execResult);
					}

				} else {
					throw new KDBizException(ResManager.loadKDString(
							"请检查核对函数语法后重新输入： 1.符号是否为英文输入状态下输入；2.手动输入文本时，是否使用英文双引号标识 (如 \"输入的文字\")；3.函数中是否存在多余的逗号，(如 函数(1,))；4.函数是否缺少参数或参数类型不匹配；5.是否存在并行函数，如函数(1)函数(1)；6.是否存在换行符导致函数不完整。",
							"FormulaParseValue_0", "bos-print-service"));
				}
			} catch (ClassCastException e) {
				throw new KDBizException(ResManager.loadKDString("集合函数参数类型不对，请检查函数语法后重新输入", "FormulaParseValue_1",
						"bos-print-service"));
			} catch (ArithmeticException e) {
				// Arithmetic errors, such as division by zero, are passed on with the exception's
				// own text.
				throw new KDBizException(e.toString());
			} catch (Exception e) {
				// The checks below are tried in order and the first match wins, so a message
				// containing "parse" always gets the general tips, even for SUBSTRING or date
				// functions.
				String msg = e.getMessage();
				if (msg != null && msg.contains("parse")) {
					throw new KDBizException(ResManager.loadKDString(getExceptionTips(), "FormulaParseValue_0",
							"bos-print-service"));
				} else if ("0".equals(msg)) {
					throw new KDBizException(ResManager.loadKDString("集合函数参数不能为空，至少输入一个参数", "FormulaParseValue_2",
							"bos-print-service"));
				} else if (function.contains("SUBSTRING") && null != e.getMessage()
						&& e.getMessage().contains("String index out of range")) {
					// The ErrorCode carries the localized text, and null is passed for the message
					// arguments.
					throw new KDBizException(new ErrorCode(IDX_OUTOFRANGE_WARNING_CODE,
							ResManager.loadKDString("start_num起始位置的值过大（绑定字段最大值为200），请检查是否设置正确",
									"FormulaParseValue_4", "bos-print-service")),null);
				}else if((function.contains("MONTH") || function.contains("DAY") || function.contains("YEAR"))
						&& null != e.getMessage() && (e.getMessage().contains("Illegal date string:") || e.getMessage().contains("函数条件只接受日期字段"))) {
					throw new KDBizException(new ErrorCode(IDX_OUTOFRANGE_DATE_WARNING_CODE,
							ResManager.loadKDString("时间函数参数只接受日期字段", "FormulaParseValue_5",
									"bos-print-service")),null);
				}else if (function.contains("_enter_") && null != e.getMessage()) {
					//_enter_ 换行符
					throw new KDBizException(new ErrorCode(LINEFEED_WARNING_CODE,
							ResManager.loadKDString("换行符导致函数不完整，请检查函数", "FormulaParseValue_7",
									"bos-print-service")),null);
				}else {
					// Any other failure is rethrown with its raw message.
					throw new KDBizException(e.getMessage());
				}
			}
		}
		// The concatenated output of all functions, returned only when none of them threw.
		return result;
	}

}
