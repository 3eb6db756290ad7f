/* Stand-in (print engine): stream helpers - copy a stream, read a whole stream into bytes. */
package kd.bos.print.core.ctrl.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {

    private StreamUtil() {
    }

    /** Copies all of in to out with a buffer of the given size; neither stream is closed. */
    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Reads the stream to its end; the stream is not closed. */
    public static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, 4096);
        return out.toByteArray();
    }
}
