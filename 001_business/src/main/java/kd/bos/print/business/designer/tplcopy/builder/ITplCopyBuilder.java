package kd.bos.print.business.designer.tplcopy.builder;

import java.util.Map;

/**
 * 模板复制的builder接口，构造tplMetadata所需DataMap
 * 业务实体相同直接copy；
 * 业务实体不同，模型类型相同或单据-列表 相互copy，由另存为builder处理；
 * 其余模型类型不同的情况，字段全被删除，copy相同布局；
 */
public interface ITplCopyBuilder {

    /**
     * 构造tplMetadata所需DataMap
     */
    Map build();
}
