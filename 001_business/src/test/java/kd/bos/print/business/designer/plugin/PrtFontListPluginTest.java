/*
 * Drives PrtFontListPlugin.afterDoOperation with a built OperationResult and compares the calls it
 * records in the session. Fonts F1 (id 1) and F2 (id 2) are seeded before each test, and every
 * scenario reports three bills with id 3 succeeded. An error on a known font becomes its number, a
 * colon and the text between the first and second colon, or the whole text when there is none; an
 * unknown or null id keeps its text. One error shows as a tip; several open bos_operationresult
 * with a summary title.
 */
package kd.bos.print.business.designer.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.db.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;

/** How the font list shows the errors of an operation on several fonts. */
class PrtFontListPluginTest {

    @BeforeEach
    void reset() {
        Store.reset();
        // These two rows give ids 1 and 2 the numbers F1 and F2 used in the rewritten messages.
        DB.execute(DBRoute.basedata, "insert into t_svc_printfont (fid, fnumber, fname) values (1, 'F1', 'a'), (2, 'F2', 'b')");
        // Empties the session so each scenario sees only the calls it makes.
        SessionManager.getCurrent().drain();
    }

    /** What the list shows after an operation on three fonts of which font 3 succeeded and the others failed so. */
    private static List<String> shown(String operateKey, OperateErrorInfo... errors) {
        PrtFontListPlugin plugin = new PrtFontListPlugin();
        plugin.setView(FormView.create("bos_prt_font", List.of(), new ListShowParameter(), null));
        OperationResult result = new OperationResult();
        // Three bills with one success make the title read 3 in all, 1 success and 3 - 1 = 2
        // failed, whatever the number of errors.
        result.setBillCount(3);
        result.getSuccessPkIds().add(3L);
        for (OperateErrorInfo error : errors) {
            result.addErrorInfo(error);
        }
        FormOperate op = new FormOperate();
        op.setOperateKey(operateKey);
        op.setOperateName(new LocaleString(operateKey));
        plugin.afterDoOperation(new AfterDoOperationEventArgs(op, operateKey, result));
        return SessionManager.getCurrent().drain();
    }

    @Test
    void oneErrorIsATipAndSeveralAreTheSummaryForm() {
        assertEquals(List.of("tip: F1:名称重复"), shown("submit", new OperateErrorInfo(1L, "A:名称重复")));
        // "y:z:w" keeps only its second segment, giving "F2:z", while "x" has no colon and becomes
        // "F1:x".
        assertEquals(List.of("showForm bos_operationresult Modal params={\"errorMsg\":[\"F1:x\",\"F2:z\"],"
                + "\"title\":\"共3张单据，其中成功1张，失败2张。\"}"), shown("unsubmit",
                new OperateErrorInfo(1L, "x"), new OperateErrorInfo(2L, "y:z:w")));
    }

    @Test
    void eachErrorKeepsItsOwnRecordAndAnUnknownRecordShowsItsTipAlone() {
        assertEquals(List.of("tip: x"), shown("submit", new OperateErrorInfo(9L, "x")));
        // A null id behaves like an unknown one and leaves the text unchanged.
        assertEquals(List.of("tip: x"), shown("submit", new OperateErrorInfo(null, "x")));
        // Three errors still give a failure count of 2, since the title comes from bill and
        // success counts; both F1 errors are listed separately, in order.
        assertEquals(List.of("showForm bos_operationresult Modal params={\"errorMsg\":[\"x\",\"F1:y\",\"F1:z\"],"
                + "\"title\":\"共3张单据，其中成功1张，失败2张。\"}"), shown("unsubmit",
                new OperateErrorInfo(9L, "x"), new OperateErrorInfo(1L, "y"), new OperateErrorInfo(1L, "z")));
    }
}
