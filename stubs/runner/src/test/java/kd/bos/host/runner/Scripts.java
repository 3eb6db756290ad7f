package kd.bos.host.runner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The runner scripts of the tests, read from src/test/resources/<dir>/; paths from the project's root become module paths. */
final class Scripts {

    private Scripts() {
    }

    /** The named scripts of the folder, one after the other. */
    static String read(String dir, String... names) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(Files.readString(Paths.get("src/test/resources", dir, name)));
        }
        return text.toString().replace("stubs/runner/", "");
    }
}
