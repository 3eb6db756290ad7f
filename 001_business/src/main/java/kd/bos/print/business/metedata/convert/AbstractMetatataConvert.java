package kd.bos.print.business.metedata.convert;

/**
 * 元数据转换器基类
 */
public abstract class AbstractMetatataConvert {
}
