/* Stand-in (host platform): the design of a form control (T: the runtime control it stands for): size, style, colours; it gives its client metadata and builds its runtime control. */
package kd.bos.metadata.form;

import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;

public class ControlAp<T> extends AbstractElement {
    private LocaleString width;
    private LocaleString height;
    private Style style;
    private String backColor;
    private int fontSize;
    private boolean clickable;

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public LocaleString getHeight() {
        return height;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** The client metadata of the control: its properties, "type" (the class) and "id" (the key in lower case). */
    public Map<String, Object> createControl() {
        JSONObject m = (JSONObject) JSON.toJSON(this);
        m.put("type", getClass().getSimpleName());
        m.put("id", getKey() == null ? null : getKey().toLowerCase(Locale.ROOT));
        return m;
    }

    /** The runtime control of this design: a plain control with the key. */
    public Control buildRuntimeControl() {
        Control c = new Control();
        c.setKey(getKey());
        return c;
    }
}
