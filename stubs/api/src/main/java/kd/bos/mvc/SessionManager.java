/* Stand-in (host platform): the session of a run: open views, recorded effects, shown forms, the open confirm. */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The session of a run: the open views by page id, and what the views were
 * asked to do (recorded lines the runner prints), the forms shown and not yet opened, the open confirm.
 */
public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private static final ObjectMapper PRINTER = printer();

    private final Map<String, IFormView> views = new LinkedHashMap<>();
    private final List<String> records = new ArrayList<>();
    private final List<FormShowParameter> shown = new ArrayList<>();
    private IFormView confirmView;
    private ConfirmCallBackListener confirmListener;
    private Object confirmValue;
    private int pages;

    private static ObjectMapper printer() {
        ObjectMapper m = SerializationUtils.getObjectMapper2().copy();
        m.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
        m.setConfig(m.getSerializationConfig().with(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY));
        return m;
    }

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }

    // ---------------------------------------------------------------- host side (views and the runner)

    /** Starts a new session: no views, records, shown forms or confirm. */
    public void clear() {
        views.clear();
        records.clear();
        shown.clear();
        confirmView = null;
        confirmListener = null;
        confirmValue = null;
    }

    public String newPageId() {
        return "page" + (++pages);
    }

    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void unregister(IFormView view) {
        views.remove(view.getPageId());
    }

    public List<IFormView> getViews() {
        return new ArrayList<>(views.values());
    }

    /** Records one line of what a view or control was asked to do. */
    public void record(String line) {
        records.add(line);
    }

    /** The lines recorded since the last call. */
    public List<String> drain() {
        List<String> out = new ArrayList<>(records);
        records.clear();
        return out;
    }

    /** A form a view showed, kept until the runner opens it. */
    public void shown(FormShowParameter parameter) {
        shown.add(parameter);
    }

    /** Takes the last shown form of this form id (null: none). */
    public FormShowParameter takeShown(String formId) {
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (formId.equals(shown.get(i).getFormId())) {
                return shown.remove(i);
            }
        }
        return null;
    }

    public void confirm(IFormView view, ConfirmCallBackListener listener, Object customValue) {
        confirmView = view;
        confirmListener = listener;
        confirmValue = customValue;
    }

    /** The open confirm (view, listener, custom value) and forgets it; null when there is none. */
    public Object[] takeConfirm() {
        if (confirmListener == null) {
            return null;
        }
        Object[] c = {confirmView, confirmListener, confirmValue};
        confirmView = null;
        confirmListener = null;
        confirmValue = null;
        return c;
    }

    /** A value as the runner prints it: text as it is, anything else as JSON with sorted keys. */
    public static String text(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        try {
            return PRINTER.writeValueAsString(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /** A value after a JSON round trip (maps become JSONObject, lists JSONArray), as data passed between pages. */
    public static Object roundTrip(Object value) {
        if (value == null) {
            return null;
        }
        String json;
        try {
            json = SerializationUtils.toJsonString(value);
        } catch (RuntimeException e) {
            json = JSON.toJSONString(value);
        }
        return JSON.parse(json);
    }
}
