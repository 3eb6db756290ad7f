package kd.bos.print.business.metedata.transformer.convert.converter;

/**
 * 转换器仓库
 */
public interface ConverterRegistry {
	/**
	 * 添加转换器
	 * @param converter
	 */
    void addConverter(GenericConverter converter);

	/**
	 * 移除转换器
	 * @param sourceType
	 * @param targetType
	 */
	void removeConvertible(Class<?> sourceType, Class<?> targetType);

}
