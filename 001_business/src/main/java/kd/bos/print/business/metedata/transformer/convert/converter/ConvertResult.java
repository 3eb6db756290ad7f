/*
 * Carries one conversion's produced target together with the problems gathered while making it, so
 * converters can pass one result down through their overloads and append errors as they go.
 */
package kd.bos.print.business.metedata.transformer.convert.converter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.business.metedata.transformer.convert.ConversionException;

/**
 * 转换结果
 */
public class ConvertResult<T> {
	
	private T target;	//转换成功后返回的控件
	
	private List<ConversionException> errors = new ArrayList<>();	//错误集合，转换过程中的可忽略和需要手动调整的异常会在此收集

	public List<ConversionException> getErrors() {
		return errors;
	}

	public void addError(ConversionException conversionException) {
		this.errors.add(conversionException);
	}
	
	public void setErrors(List<ConversionException> errors) {
		this.errors = errors;
	}

	public ConvertResult(T target){
		super();
		this.target = target;
	}
	
	/**
	 * The no-argument form leaves the target null, so callers set it before handing the result on.
	 */
	public ConvertResult(){
		
	}
	public T getTarget() {
		return target;
	}

	@SuppressWarnings("unchecked")
	public void setTarget(Object target) {
		this.target = (T) target;
	}
	
}
