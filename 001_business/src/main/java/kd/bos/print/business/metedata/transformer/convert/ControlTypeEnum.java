/*
 * Pairs a print control class name with a short control type name; the single constant links the
 * Text control class to "Text".
 */
package kd.bos.print.business.metedata.transformer.convert;

import kd.bos.metadata.print.control.Text;

/**
 * 处理枚举
 */
public enum ControlTypeEnum {

	TEXT(Text.class.getName(),"Text");

	private String oldControlClassName;
	private String controlTypeName;

	ControlTypeEnum(String oldControlClassName,String controlTypeName){
		this.oldControlClassName = oldControlClassName;
		this.controlTypeName = controlTypeName;
	}

	public String getOldControlClassName() {
		return oldControlClassName;
	}

	/**
	 * Enum constants are single shared instances, so these setters change the value that every
	 * user of the constant sees.
	 */
	public void setOldControlClassName(String oldControlClassName) {
		 this.oldControlClassName = oldControlClassName;
	}

	public String getControlTypeName() {
		return controlTypeName;
	}

	public void setControlTypeName(String controlTypeName) {
		 this.controlTypeName = controlTypeName;
	}
}
