/*
 * Holds the source template's metadata map, which the factory has already built, and returns it
 * unchanged from build when the source and selected business entities are the same.
 */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 模板复制builder，业务实体相同，

 * 直接copy源模板；
 */
public class TplCopyBuilder extends AbstractTplCopyBuilder {

    /**
     * logger日志
     */
    private static final Log logger = LogFactory.getLog(TplCopyBuilder.class);

    /**
     * 原始模板的 tplMetedata
     */
    private Map tplMetedata;


    public TplCopyBuilder(Map tplMetedata) {
        this.tplMetedata = tplMetedata;
    }


    /**
     * 工厂里已构造基础参数，直接返回 tplMetedata
     */
    @Override
    public Map build() {
        logger.info("copy template, create tplMetadata by TplCopyFactory, tplMetedata:{}", getOriTplMetedata());
        // Returns the stored map itself, not a copy; setOriTplMetedata can swap it before build is
        // called.
        return getOriTplMetedata();
    }

    public Map getOriTplMetedata() {
        return tplMetedata;
    }

    public void setOriTplMetedata(Map oriTplMetedata) {
        this.tplMetedata = oriTplMetedata;
    }
}
