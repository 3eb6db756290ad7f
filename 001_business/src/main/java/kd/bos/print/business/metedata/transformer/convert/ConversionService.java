/*
 * Converter contract: test a class pair, then convert with or without a context map.
 */
package kd.bos.print.business.metedata.transformer.convert;

import java.util.Map;

public interface ConversionService {

    boolean canConvert(Class<?> sourceType, Class<?> targetType);

    Object convert(Object source);

    Object convert(Object source, Map context);
}
