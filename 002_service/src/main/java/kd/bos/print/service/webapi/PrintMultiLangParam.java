/*
 * Lists the template ids to read or export. Bean Validation's @NotEmpty rejects a null or empty
 * list.
 */
package kd.bos.print.service.webapi;

import java.util.List;

import javax.validation.constraints.NotEmpty;

/**
 * 打印多语言参数：要读取或生成多语言文件的模板
 */
public class PrintMultiLangParam {
    @NotEmpty
    private List<String> tplIds;

    public List<String> getTplIds() {
        return tplIds;
    }

    public void setTplIds(List<String> tplIds) {
        this.tplIds = tplIds;
    }
}
