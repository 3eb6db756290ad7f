package kd.bos.print.business.service.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.db.Store;

class NewOldPrintTplCollectServiceImplTest {

    @Test
    void countsEnabledNewAndOldTemplates() {
        Store.reset();
        String sql = "insert into t_bas_printtplinfo (fid, fprinttplid, ftype, fenable) values (?, ?, ?, ?)";
        Object[][] rows = {{1, "a", "B", "1"}, {2, "b", "B", "1"}, {3, "c", "B", "0"}, {4, "d", "A", "1"}, {5, "e", "A", "0"}};
        for (Object[] row : rows) {
            DB.execute(DBRoute.basedata, sql, row);
        }
        Map<String, Object> data = new NewOldPrintTplCollectServiceImpl().collectData();
        assertEquals(2, data.get("numExt5"));
        assertEquals(1, data.get("numExt4"));
        assertEquals("t_bas_printtplinfo", data.get("table_name"));
    }
}
