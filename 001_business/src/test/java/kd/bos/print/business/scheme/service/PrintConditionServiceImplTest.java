package kd.bos.print.business.scheme.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.db.Store;
import kd.bos.print.business.scheme.dao.PrintConditionDao;
import kd.bos.print.business.scheme.entity.ComplexSettingItem;
import kd.bos.print.business.scheme.util.PrintConditionHelpUtils;

class PrintConditionServiceImplTest {

    private final PrintConditionServiceImpl service = new PrintConditionServiceImpl();

    @BeforeEach
    void reset() {
        Store.reset();
    }

    @Test
    void missingEmptyOrAllDisabledConditionsBuildNoJobs() {
        List<Object> ids = List.of(1L, 2L);
        assertEquals("未设置打印条件。", service.buildPrintJobByCondition("pc_bill", ids, null, null, "c", null).get("message"));

        PrintConditionDao.savePrintCondition("E1", "pc_bill", "[]");
        assertEquals("当前设置打印条件为空。", service.buildPrintJobByCondition("pc_bill", ids, null, null, "c", null).get("message"));

        PrintConditionDao.updatePrintConditionByBillNumber("pc_bill", "[{\"enable\":false,\"filtertype\":2,\"filtertemplateid\":\"TA\"}]");
        Map<String, Object> result = service.buildPrintJobByCondition("pc_bill", ids, null, null, "c", null);
        assertEquals("当前设置打印条件都未启用。", result.get("message"));
        assertEquals(-1, result.get("status"));
        assertEquals(List.of(), result.get("jobs"));
        assertTrue(service.haveNewPrintCondition("pc_bill"));
        assertTrue(service.getMatchIdsWithTemplate("pc_bill", ids).isEmpty());
    }

    @Test
    void checkConditionReportsDeletedThenDisabledTemplatesAndKeepsEnabledOnes() {
        String tpl = "insert into t_bas_printtplinfo (fid, fprinttplid, fbillformid, ftype, fenable) values (?, ?, 'pc_bill', 'B', ?)";
        DB.execute(DBRoute.basedata, tpl, new Object[]{1, "TA", "1"});
        DB.execute(DBRoute.basedata, tpl, new Object[]{2, "TB", "0"});
        for (String id : new String[]{"TA", "TB"}) {
            DB.execute(DBRoute.basedata, "insert into t_svc_printmeta (fid, fnumber) values (?, ?)", new Object[]{id, id});
            DB.execute(DBRoute.basedata, "insert into t_svc_printmeta_l (fpkid, fid, flocaleid, fname) values (?, ?, 'zh_CN', ?)",
                    new Object[]{id + "_l", id, "模板" + id});
        }
        List<ComplexSettingItem> items = SerializationUtils.fromJsonStringToList("[{\"enable\":true,\"filtertemplateid\":\"TA\"},"
                + "{\"enable\":true,\"filtertemplateid\":\"TB\"},{\"enable\":true,\"filtertemplateid\":\"TX\"},"
                + "{\"enable\":false,\"filtertemplateid\":\"TY\"}]", ComplexSettingItem.class);
        Tuple<StringBuilder, List<String>> result = PrintConditionHelpUtils.checkCondition(items);
        assertEquals("模板\"TX\"已被删除，模板\"模板TB\"已被禁用，请重新选择模板", result.item1.toString());
        assertEquals(List.of("TA"), result.item2);
    }
}
