package kd.bos.print.business.metedata.bean;

import kd.bos.dataentity.metadata.DataEntityTypeAttribute;

/**
 * 业务打印模板多语言（表t_svc_printmeta_l）
 */
@DataEntityTypeAttribute(name = "bos_print_meta_l", tableName = "t_svc_printmeta_l")
public class DesignMetadataL extends AbstractDesignMetadataL {
}
