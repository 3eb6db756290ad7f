/* Stand-in (print engine): the host's service for the fonts that templates may use. */
package kd.bos.print.core.service;

import java.io.File;
import java.util.List;

public interface IFontService {

    List<PrtFont> getFonts();

    /** A version mark of the font list, changing when the fonts change. */
    String getFontVer();

    PrtFont getDefaultFont();

    void setDefaultFont(PrtFont prtFont);

    /** The local font file of a font, downloaded first when missing. */
    File downloadFont(PrtFont font);

    /** The local folder of the font files. */
    String getFontFilesDir();
}
