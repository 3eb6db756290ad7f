package kd.bos.host.runner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kd.bos.host.db.Store;

/** The README's example script, run from the start as a user would. */
class ExampleScriptTest {

    @Test
    void exampleScriptCountsTemplatesAndFinishesTheGuide() throws Exception {
        Store.reset();
        String out = Runner.run(Files.readString(Paths.get("examples/demo.txt")));
        assertTrue(out.contains("\"numExt4\":1,\"numExt5\":1"), out);
        assertTrue(out.contains("isFinishGuide [\"0\"]\nresult: false"), out);
        assertTrue(out.contains("finishGuide [\"0\"]\nresult: ok\n> call kd.bos.print.business.service.UserGideService isFinishGuide [\"0\"]\nresult: true"), out);
        assertTrue(!out.contains("error:"), out);
    }
}
