/* Stand-in (host platform): gzip texts as the metadata services pass them: Base64 of the gzip of the text's bytes. */
package kd.bos.service.metadata.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    /** The text of Base64 gzip data, decoded with the charset. */
    public static String uncompress(String data, String charset) throws IOException {
        if (data == null || data.isEmpty()) {
            return data;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)))) {
            return new String(in.readAllBytes(), Charset.forName(charset));
        }
    }
}
