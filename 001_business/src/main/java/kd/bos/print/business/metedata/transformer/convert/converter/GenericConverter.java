/*
 * Contract for one-way converters: getConvertPairType names the source and target classes, and
 * three convert overloads differ in how the result is supplied.
 */
package kd.bos.print.business.metedata.transformer.convert.converter;

import java.util.Map;

/**
 * 通用转换器
 * @param <S> : 源
 * @param <T> : 转换后目标
 */
public interface GenericConverter<S, T> {
	/**
	 * 获取转换关系
	 * @return
	 */
	Map<String,String> getConvertPairType();

	ConvertResult<T> convert(S source);

	ConvertResult<T> convert(S source, Map context);

	ConvertResult<T> convert(S source, ConvertResult<T> convertResult);
}
