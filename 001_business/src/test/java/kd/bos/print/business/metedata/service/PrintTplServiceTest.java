package kd.bos.print.business.metedata.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.db.Store;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.bean.DesignMetadata;

class PrintTplServiceTest {

    @BeforeEach
    void emptyStore() {
        Store.reset();
    }

    @Test
    void aTemplateSavedInTwoLanguagesIsReadBackInBoth() {
        DesignMetadata meta = new DesignMetadata();
        meta.setId("T1");
        meta.setNumber("tpl_1");
        meta.setFormId("demo_bill");
        meta.setData("{\"id\":\"T1\",\"key\":\"tpl_1\",\"name\":\"模板\",\"paper\":{\"id\":\"paper\"},\"pages\":[[{\"type\":\"Text\",\"id\":\"t1\",\"key\":\"a\",\"bindText\":\"单据编号\"}]]}");
        meta.getlName().put("zh_CN", "模板");
        meta.getlName().put("en_US", "Template");
        PrintTplService service = new PrintTplService();
        service.save(meta, service.getDesignMetaL(meta, Map.of("en_US", "{\"$metadata.name\":\"Template\",\"t1.bindText\":\"Bill No\"}")));

        assertEquals(2, service.getDesignMetaL("T1").length);
        PrintMetadata read = service.getMetadata("T1");
        assertEquals("Template", read.getName().get("en_US"));
        assertEquals("Bill No", ((kd.bos.print.api.metedata.control.BaseDsControl) read.getPages().get(0).get(0)).getBindText().get("en_US"));
    }
}
