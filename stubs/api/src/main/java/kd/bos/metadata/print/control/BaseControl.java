/* Stand-in (host platform): a control of an old print template: place, font and colours, alignment, display format and its binding (data source, bind type, field, text). */
package kd.bos.metadata.print.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class BaseControl<T> extends ControlAp<T> {
    private int index;
    private LocaleString x;
    private LocaleString y;
    private boolean hidden;
    private LocaleString fontName;
    private String foreColor;
    private boolean bold;
    private boolean italic;
    private boolean underLine;
    private String horAlignment;
    private String verAlignment;
    private String format;
    private String script;
    private boolean shrink;
    private boolean wrapText;
    private String dataSource;
    private String bindType;
    private String bindField;
    private LocaleString bindText;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LocaleString getX() {
        return x;
    }

    public void setX(LocaleString x) {
        this.x = x;
    }

    public LocaleString getY() {
        return y;
    }

    public void setY(LocaleString y) {
        this.y = y;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public LocaleString getFontName() {
        return fontName;
    }

    public void setFontName(LocaleString fontName) {
        this.fontName = fontName;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public String getHorAlignment() {
        return horAlignment;
    }

    public void setHorAlignment(String horAlignment) {
        this.horAlignment = horAlignment;
    }

    public String getVerAlignment() {
        return verAlignment;
    }

    public void setVerAlignment(String verAlignment) {
        this.verAlignment = verAlignment;
    }

    /** The display format: a JSON text {"alias": "日期|数值|时间", "value": ...} or a number pattern ("0,0.00;-0,0.00"). */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public boolean isShrink() {
        return shrink;
    }

    public void setShrink(boolean shrink) {
        this.shrink = shrink;
    }

    public boolean isWrapText() {
        return wrapText;
    }

    public void setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
    }

    /** The data source: an entity or entry key, or a JSON text {"key": ..., "type": "1|2|3|4|5|9"}. */
    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /** How the control is bound: "field", "text", "custom", "combination". */
    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public LocaleString getBindText() {
        return bindText;
    }

    public void setBindText(LocaleString bindText) {
        this.bindText = bindText;
    }
}
