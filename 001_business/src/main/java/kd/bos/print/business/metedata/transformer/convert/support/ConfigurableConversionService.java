/*
 * Combines conversion and converter registration in one interface, so one object can both register
 * converters and run conversions.
 */
package kd.bos.print.business.metedata.transformer.convert.support;

import kd.bos.print.business.metedata.transformer.convert.ConversionService;
import kd.bos.print.business.metedata.transformer.convert.converter.ConverterRegistry;

public interface ConfigurableConversionService extends ConversionService, ConverterRegistry {
}
