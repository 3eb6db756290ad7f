package kd.bos.print.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.host.db.Store;

class UserGideServiceTest {

    @BeforeEach
    void emptyStore() {
        Store.reset();
    }

    @Test
    void finishingAGuideIsRememberedOnceForThatGuideOnly() {
        UserGideService.finishGuide("0");
        UserGideService.finishGuide("0");
        assertFalse(UserGideService.isFinishGuide("1"));
        int rows = DB.query(DBRoute.basedata, "select count(1) from t_svc_prtguiderecord", rs -> rs.next() ? rs.getInt(1) : 0);
        assertEquals(1, rows);
    }

    @Test
    void anUnknownGuideTypeIsRefused() {
        KDBizException e = assertThrows(KDBizException.class, () -> UserGideService.isFinishGuide("2"));
        assertEquals("param of type is error.", e.getMessage());
    }
}
