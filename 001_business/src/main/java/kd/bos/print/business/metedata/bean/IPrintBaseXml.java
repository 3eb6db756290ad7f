/*
 * Implemented by PrintTplMetaXml, whose setter turns a null language list into an empty one.
 */
package kd.bos.print.business.metedata.bean;

import java.util.List;

/**
 * 模板导入导出文件（.prt）的公共接口：模板编码及其多语言文件（.prtx）内容；多语言列表不为null。
 */
public interface IPrintBaseXml {
    String getNumber();

    List<PrintMetaLangXml> getMetaLangList();

    void setMetaLangList(List<PrintMetaLangXml> metaLangList);
}
