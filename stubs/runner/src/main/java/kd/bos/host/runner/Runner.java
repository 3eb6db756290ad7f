/* Stand-in (host platform): the runner: plays the host's part (forms, services, web API) on a script of actions. */
package kd.bos.host.runner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.host.Settings;
import kd.bos.host.files.FileStore;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;

/**
 * The runner. It plays the host's part on a script of actions (a file given as
 * the first argument, or standard input; a second argument or the system property "host.settings" names
 * a properties file of settings), one action a line (blank lines and lines starting with # skipped), and
 * prints each action ("> action") and then what it did, one line per effect (see kd.bos.mvc.form.FormView).
 * An exception is printed as "error: <message>" and the script goes on.
 *
 *   sql <statement>                          run SQL (a query prints its rows)
 *   load <file>                              definitions (a JSON definition or array), or
 *                                            {"definitions": [...], "rows": {"<entity>": [{field: value, entry: [{...}]}]}}
 *   open <formId> [<plugin>[,<plugin>]] [json]  open a form or list; the last form shown with this id is opened
 *                                            with its parameter, its shower the parent; json: custom params, "pkId"
 *                                            (a bill), "billFormId" (the entity's list); plug-ins: the definition's
 *                                            "plugins" (a list's: "listPlugins"), named only for a form without one
 *   set <field> <value> | set <entry> <row> <field> <value>   (value: text, "" (emptied), null, or JSON {...} [...])
 *   select <control> <rows>                  rows of a list or entry grid: "0,2", "all", "none"
 *   search <control> <text>                  a text entered in a search box (a tree list's: its plug-ins search the tree)
 *   click <key> | item <toolbar> <item> | op <operateKey> | node <treeNodeId> | link <field> <row>
 *                                            (click and item: only what the form's definition holds or a plug-in added)
 *   event <name> <args>                      a custom control's event (args: the rest of the line)
 *   post <control> <json>                    what a custom control posts back (the designer's content)
 *   upload <control> <file>                  a file to an attachment panel (through the temp file store)
 *   remove <control> <name>                  the user removes the file of that name from an attachment panel
 *   answer Yes|No | back [json] | close      the open confirm; the open form returns data and closes; closes
 *   call <class> <method> [json args]        a service or task method (JSON array of the arguments, or the one argument;
 *                                            a print template argument is its template JSON; a view argument given
 *                                            as null is the open form's view; an object {"@type": "<class>", ...}
 *                                            ("@type" first) is made of that class where the declared type is wider,
 *                                            e.g. PrintTasks in a List<Object>, a PrintParam for a PrintWork);
 *                                            <class>[json ctor args] (no spaces): an object made with these arguments,
 *                                            kept for the run, as the engine keeps a provider
 *   api GET|POST <path> [json]               a web API endpoint of kd/bos/print (GET: parameters by name; POST: the body)
 *   fetch <url> <file>                       writes the bytes of a URL the stand-in handed out to a file
 */
public final class Runner {
    private final PrintStream out;
    private final Map<String, FormView> views = new HashMap<>();
    private FormView current;
    private int uploads;
    private final Map<String, Object> made = new HashMap<>();

    private Runner(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            Settings.load(args[1]);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        InputStream in = args.length > 0 && !"-".equals(args[0]) ? Files.newInputStream(Paths.get(args[0])) : System.in;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            new Runner(out).run(reader);
        }
    }

    /** Runs a script in a new session and returns what it printed (for end-to-end tests). */
    public static String run(String script) throws IOException {
        SessionManager.getCurrent().clear();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            new Runner(out).run(new BufferedReader(new java.io.StringReader(script)));
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private void run(BufferedReader reader) throws IOException {
        Orm.init();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            Throwable error = null;
            try {
                act(line);
                for (Object v : SessionManager.getCurrent().getViews()) {
                    ((FormView) v).pollProgress();
                }
            } catch (Throwable t) {
                error = t;
            }
            while (current != null && current.isClosed()) {
                current = current.getParent();
            }
            for (String effect : SessionManager.getCurrent().drain()) {
                out.println(effect);
            }
            if (error != null) {
                out.println("error: " + message(error));
            }
        }
    }

    private static String message(Throwable t) {
        while ((t instanceof InvocationTargetException || t.getMessage() == null) && t.getCause() != null) {
            t = t instanceof InvocationTargetException ? ((InvocationTargetException) t).getTargetException() : t.getCause();
        }
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    private void act(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (w[0]) {
            case "sql": sql(rest); break;
            case "load": load(Paths.get(rest)); break;
            case "open": open(rest); break;
            case "set": set(rest); break;
            case "select": view().select(a[0], rest.substring(a[0].length()).replace(" ", "")); break;
            case "click": view().click(a[0]); break;
            case "item": view().itemClick(a[0], a[1]); break;
            case "op": view().invokeOperation(a[0]); break;
            case "node": view().clickTreeNode(rest); break;
            case "search": view().search(a[0], rest.substring(a[0].length()).trim()); break;
            case "link": view().link(a[0], Integer.parseInt(a[1])); break;
            case "event": {
                String[] e = rest.split("\\s+", 2);
                view().customEvent(e[0], e.length > 1 ? e[1] : "");
                break;
            }
            case "post": {
                String[] p = rest.split("\\s+", 2);
                view().post(p[0], p.length > 1 ? p[1] : null);
                break;
            }
            case "upload": upload(a[0], Paths.get(rest.substring(a[0].length()).trim())); break;
            case "remove": ((AttachmentPanel) view().getControl(a[0])).userRemove(rest.substring(a[0].length()).trim()); break;
            case "answer": answer(MessageBoxResult.valueOf(rest)); break;
            case "back": {
                FormView v = view();
                v.returnDataToParent(rest.isEmpty() ? null : JSON.parse(rest));
                v.close();
                break;
            }
            case "close": view().close(); break;
            case "call": call(rest); break;
            case "api": api(rest); break;
            case "fetch": {
                byte[] data = FileStore.read(a[0]);
                if (data == null) {
                    throw new IllegalArgumentException("nothing at " + a[0]);
                }
                Files.write(Paths.get(rest.substring(a[0].length()).trim()), data);
                out.println("fetched " + data.length + " bytes");
                break;
            }
            default: throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    private FormView view() {
        if (current == null) {
            throw new IllegalStateException("no open form");
        }
        return current;
    }

    // ---------------------------------------------------------------- sql, load

    private void sql(String statement) {
        String head = statement.trim().toLowerCase();
        if (!head.startsWith("select") && !head.startsWith("with")) {
            out.println(DB.update(DBRoute.basedata, statement, null) + " rows");
            return;
        }
        DB.query(DBRoute.basedata, statement, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            List<String> cells = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                cells.add(md.getColumnLabel(i).toLowerCase());
            }
            out.println(String.join(" | ", cells));
            while (rs.next()) {
                cells.clear();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = Orm.fromDb(rs.getObject(i), null);
                    cells.add(v instanceof byte[] ? ((byte[]) v).length + " bytes" : String.valueOf(v));
                }
                out.println(String.join(" | ", cells));
            }
            return null;
        });
    }

    private void load(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Object json = JSON.parse(text);
        if (!(json instanceof JSONObject) || !((JSONObject) json).containsKey("rows")) {
            Definitions.add(text);
            out.println("loaded definitions");
            return;
        }
        JSONObject doc = (JSONObject) json;
        if (doc.containsKey("definitions")) {
            Definitions.add(doc.getJSONArray("definitions").toJSONString());
            out.println("loaded definitions");
        }
        for (Map.Entry<String, Object> e : doc.getJSONObject("rows").entrySet()) {
            List<DynamicObject> objs = new ArrayList<>();
            for (Object row : (JSONArray) e.getValue()) {
                DynamicObject obj = new DynamicObject(Definitions.type(e.getKey()));
                fill(obj, (JSONObject) row);
                objs.add(obj);
            }
            Orm.save(Definitions.type(e.getKey()), objs.toArray());
            out.println("loaded " + objs.size() + " " + e.getKey());
        }
    }

    /** Sets the fields of an entity (or entry row) from a map; entries and multi-select fields are lists. */
    private static void fill(DynamicObject obj, JSONObject values) {
        for (Map.Entry<String, Object> v : values.entrySet()) {
            DynamicProperty p = obj.getDynamicObjectType().getProperty(v.getKey());
            if (p instanceof DynamicCollectionProperty && v.getValue() instanceof JSONArray) {
                DynamicObjectCollection rows = (DynamicObjectCollection) obj.get(p);
                for (Object r : (JSONArray) v.getValue()) {
                    DynamicObject row = rows.addNew();
                    if (p instanceof EntryProp) {
                        fill(row, (JSONObject) r);
                    } else {
                        row.set("fbasedataid", FormDataModel.refValue(row.getDynamicObjectType().getProperty("fbasedataid"), r));
                    }
                }
            } else {
                obj.set(v.getKey(), p == null ? v.getValue() : FormDataModel.refValue(p, v.getValue()));
            }
        }
    }

    // ---------------------------------------------------------------- forms

    private void open(String rest) {
        String[] w = rest.split("\\s+", 3);
        String formId = w[0];
        String plugins = null;
        String json = null;
        if (w.length > 1 && w[1].startsWith("{")) {
            json = rest.substring(formId.length()).trim();
        } else if (w.length > 1) {
            plugins = w[1];
            json = w.length > 2 ? w[2] : null;
        }
        JSONObject params = json == null ? new JSONObject() : JSON.parseObject(json);
        Object pkId = params.remove("pkId");
        String billFormId = (String) params.remove("billFormId");
        FormShowParameter p = SessionManager.getCurrent().takeShown(formId);
        FormView parent = null;
        if (p != null) {
            parent = views.get(p.getParentPageId());
        } else {
            p = pkId != null ? new BillShowParameter() : billFormId != null ? new ListShowParameter() : new FormShowParameter();
        }
        if (pkId != null && p instanceof BillShowParameter) {
            ((BillShowParameter) p).setPkId(pkId);
        }
        if (billFormId != null && p instanceof ListShowParameter) {
            ((ListShowParameter) p).setBillFormId(billFormId);
        }
        p.getCustomParams().putAll(params);
        List<String> classes = new ArrayList<>();
        if (plugins != null) {
            classes.addAll(List.of(plugins.split(",")));
        } else if (Definitions.exists(formId)) {
            JSONArray named = Definitions.get(formId).getJSONArray(p instanceof ListShowParameter ? "listPlugins" : "plugins");
            classes.addAll(named == null ? List.of() : named.toJavaList(String.class));
        }
        FormView view = FormView.create(formId, classes, p, parent);
        views.put(view.getPageId(), view);
        FormView previous = current;
        current = view;
        try {
            view.open();
        } catch (RuntimeException e) {
            SessionManager.getCurrent().unregister(view);
            current = previous;
            throw e;
        }
    }

    private void set(String rest) {
        FormView v = view();
        FormDataModel model = (FormDataModel) v.getModel();
        String[] w = rest.split("\\s+", 4);
        if (w.length == 4 && model.getDataEntityType().getProperties().get(w[0]) instanceof EntryProp && w[1].matches("\\d+")) {
            int row = Integer.parseInt(w[1]);
            model.setEntryCurrentRowIndex(w[0], row);
            model.setValue(w[2], value(w[3]), row);
        } else {
            String[] f = rest.split("\\s+", 2);
            model.setValue(f[0], f.length > 1 ? value(f[1]) : null);
        }
    }

    /** A value typed in a script: null, "" (an emptied text), JSON (an object or array), else the text. */
    private static Object value(String text) {
        if ("null".equals(text)) {
            return null;
        }
        if ("\"\"".equals(text)) {
            return "";
        }
        return text.startsWith("{") || text.startsWith("[") ? JSON.parse(text) : text;
    }

    private void upload(String control, Path file) throws IOException {
        byte[] data = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        String url = FileStore.saveTemp(name, data);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", "upload" + (++uploads));
        info.put("name", name);
        info.put("url", url);
        info.put("relativeUrl", url);
        info.put("size", data.length);
        info.put("type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        view().upload(control, info);
    }

    private void answer(MessageBoxResult result) {
        Object[] confirm = SessionManager.getCurrent().takeConfirm();
        if (confirm == null) {
            throw new IllegalStateException("no open confirm");
        }
        ((FormView) confirm[0]).confirmAnswered((ConfirmCallBackListener) confirm[1], result, confirm[2]);
    }

    // ---------------------------------------------------------------- services and web API

    private void call(String rest) throws Exception {
        String[] w = rest.split("\\s+", 3);
        int b = w[0].indexOf('[');
        Class<?> cls = Class.forName(b > 0 ? w[0].substring(0, b) : w[0]);
        Object args = w.length > 2 ? JSON.parse(w[2], com.alibaba.fastjson.parser.Feature.DisableSpecialKeyDetect,
                com.alibaba.fastjson.parser.Feature.OrderedField) : new JSONArray();
        List<Method> methods = new ArrayList<>(List.of(cls.getMethods()));
        // a method taking each element of an array of arguments before one taking the whole array
        methods.sort(java.util.Comparator.comparing(m -> !(args instanceof JSONArray && ((JSONArray) args).size() == m.getParameterCount())));
        for (Method m : methods) {
            if (!m.getName().equals(w[1]) || m.isBridge()) {
                continue;
            }
            Object[] values;
            try {
                values = arguments(m, args);
            } catch (com.alibaba.fastjson.JSONException e) {
                continue; // the arguments do not fit this overload
            }
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == null && m.getParameterTypes()[i] == kd.bos.form.IFormView.class) {
                        values[i] = current;
                    }
                }
                Object target = Modifier.isStatic(m.getModifiers()) ? null : b > 0 ? made(cls, w[0]) : instance(cls);
                Object result = m.invoke(target, values);
                out.println("result: " + (m.getReturnType() == void.class ? "ok" : SessionManager.text(result)));
                return;
            }
        }
        throw new IllegalArgumentException("no public method " + w[1] + " of " + w[0] + " takes " + args);
    }

    /** The arguments of a method from JSON (an array of them, or the one argument), or null if they do not fit. */
    private static Object[] arguments(Method m, Object json) {
        Parameter[] ps = m.getParameters();
        List<Integer> open = new ArrayList<>();
        for (int i = 0; i < ps.length; i++) {
            if (ps[i].getType() != RequestContext.class) {
                open.add(i);
            }
        }
        List<Object> given;
        if (json instanceof JSONArray && ((JSONArray) json).size() == open.size()) {
            given = (JSONArray) json;
        } else if (open.size() == 1) {
            given = List.of(json);
        } else {
            return null;
        }
        Object[] values = new Object[ps.length];
        for (int i = 0; i < ps.length; i++) {
            values[i] = ps[i].getType() == RequestContext.class ? RequestContext.get()
                    : convert(given.get(open.indexOf(i)), ps[i].getParameterizedType(), ps[i].getType());
        }
        return values;
    }

    private static Object convert(Object value, Type type, Class<?> cls) {
        if (value == null) {
            return cls == boolean.class ? false : cls.isPrimitive() ? convert(0, type, cls) : null;
        }
        if (cls.isInstance(value) && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            return value;
        }
        if (cls == PrintMetadata.class && value instanceof JSONObject) {
            return MetadataUtil.parseMetadata((JSONObject) value, null);
        }
        return JSON.parseObject(JSON.toJSONString(value), type, com.alibaba.fastjson.parser.Feature.SupportAutoType);
    }

    /** The object of a class made with constructor arguments ("cls[json args]"), kept for the run. */
    private Object made(Class<?> cls, String key) throws ReflectiveOperationException {
        if (!made.containsKey(key)) {
            JSONArray args = JSON.parseArray(key.substring(key.indexOf('[')));
            for (java.lang.reflect.Constructor<?> c : cls.getConstructors()) {
                if (c.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(args.get(i), c.getGenericParameterTypes()[i], c.getParameterTypes()[i]);
                    }
                    made.put(key, c.newInstance(values));
                    break;
                }
            }
        }
        if (!made.containsKey(key)) {
            throw new IllegalArgumentException("no public constructor of " + cls.getName() + " takes " + key.substring(key.indexOf('[')));
        }
        return made.get(key);
    }

    private static Object instance(Class<?> cls) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private void api(String rest) throws Exception {
        String[] w = rest.split("\\s+", 3);
        String verb = w[0].toUpperCase();
        String path = w[1].replaceAll("/+$", "");
        JSONObject body = w.length > 2 ? JSON.parseObject(w[2]) : new JSONObject();
        for (Class<?> cls : apiControllers()) {
            String base = cls.isAnnotationPresent(ApiMapping.class) ? cls.getAnnotation(ApiMapping.class).value() : "";
            for (Method m : cls.getMethods()) {
                String sub = "GET".equals(verb) && m.isAnnotationPresent(ApiGetMapping.class) ? m.getAnnotation(ApiGetMapping.class).value()
                        : "POST".equals(verb) && m.isAnnotationPresent(ApiPostMapping.class) ? m.getAnnotation(ApiPostMapping.class).value() : null;
                String full = sub == null ? null : ("/" + base + "/" + sub).replaceAll("/+", "/").replaceAll("/$", "");
                if (full == null || !(path.equals(full) || path.endsWith(full))) {
                    continue;
                }
                Parameter[] ps = m.getParameters();
                String[] names = parameterNames(m);
                Object[] values = new Object[ps.length];
                for (int i = 0; i < ps.length; i++) {
                    Object v;
                    if (ps[i].isAnnotationPresent(ApiRequestBody.class)) {
                        v = body;
                    } else {
                        v = body.get(names[i]);
                        ApiParam ap = ps[i].getAnnotation(ApiParam.class);
                        if (v == null && ap != null) {
                            v = body.get(ap.value());
                        }
                    }
                    values[i] = convert(v, ps[i].getParameterizedType(), ps[i].getType());
                }
                out.println("result: " + SessionManager.text(m.invoke(instance(cls), values)));
                return;
            }
        }
        throw new IllegalArgumentException("no web API " + verb + " " + path);
    }

    /** The classes under kd/bos/print on the class path annotated as web API controllers. */
    private static List<Class<?>> apiControllers() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> names = new ArrayList<>();
        Enumeration<URL> roots = loader.getResources("kd/bos/print");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
                Path root;
                try {
                    root = Paths.get(url.toURI()).getParent().getParent().getParent();
                } catch (java.net.URISyntaxException e) {
                    throw new IOException(e);
                }
                try (Stream<Path> files = Files.walk(Paths.get(root.toString(), "kd", "bos", "print"))) {
                    files.map(f -> root.relativize(f).toString().replace(File.separatorChar, '/')).forEach(names::add);
                }
            } else if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    names.add(entries.nextElement().getName());
                }
            }
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            if (n.startsWith("kd/bos/print/") && n.endsWith(".class") && !n.contains("$")) {
                try {
                    Class<?> c = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader);
                    if (c.isAnnotationPresent(ApiController.class)) {
                        out.add(c);
                    }
                } catch (Throwable e) {
                    // a class that cannot be loaded is no controller to call
                }
            }
        }
        return out;
    }

    /** The names of a method's parameters: from the class file's local variable table (javac -g), else arg0... */
    private static String[] parameterNames(Method m) throws IOException {
        Parameter[] ps = m.getParameters();
        String[] names = new String[ps.length];
        for (int i = 0; i < ps.length; i++) {
            names[i] = ps[i].getName();
        }
        if (ps.length == 0 || ps[0].isNamePresent()) {
            return names;
        }
        Map<Integer, String> slots = localVariables(m);
        int slot = Modifier.isStatic(m.getModifiers()) ? 0 : 1;
        for (int i = 0; i < ps.length; i++) {
            names[i] = slots.getOrDefault(slot, names[i]);
            slot += ps[i].getType() == long.class || ps[i].getType() == double.class ? 2 : 1;
        }
        return names;
    }

    private static Map<Integer, String> localVariables(Method m) throws IOException {
        Map<Integer, String> slots = new HashMap<>();
        String resource = m.getDeclaringClass().getName().replace('.', '/') + ".class";
        StringBuilder desc = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes()) {
            desc.append(descriptor(p));
        }
        String wanted = desc.append(')').append(descriptor(m.getReturnType())).toString();
        try (InputStream raw = m.getDeclaringClass().getClassLoader().getResourceAsStream(resource)) {
            if (raw == null) {
                return slots;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw.readAllBytes()));
            in.readInt();
            in.readInt();
            int count = in.readUnsignedShort();
            String[] utf8 = new String[count];
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                if (tag == 1) {
                    utf8[i] = in.readUTF();
                } else if (tag == 5 || tag == 6) {
                    in.readLong();
                    i++;
                } else if (tag == 3 || tag == 4 || tag == 9 || tag == 10 || tag == 11 || tag == 12 || tag == 17 || tag == 18) {
                    in.readInt();
                } else if (tag == 15) {
                    in.readUnsignedByte();
                    in.readUnsignedShort();
                } else {
                    in.readUnsignedShort();
                }
            }
            in.skipBytes(6);
            in.skipBytes(2 * in.readUnsignedShort());
            for (int f = in.readUnsignedShort(); f > 0; f--) {
                in.skipBytes(6);
                skipAttributes(in);
            }
            for (int n = in.readUnsignedShort(); n > 0; n--) {
                in.skipBytes(2);
                boolean match = m.getName().equals(utf8[in.readUnsignedShort()]) & wanted.equals(utf8[in.readUnsignedShort()]);
                for (int a = in.readUnsignedShort(); a > 0; a--) {
                    String name = utf8[in.readUnsignedShort()];
                    int length = in.readInt();
                    if (!match || !"Code".equals(name)) {
                        in.skipBytes(length);
                        continue;
                    }
                    in.skipBytes(4);
                    in.skipBytes(in.readInt());
                    in.skipBytes(8 * in.readUnsignedShort());
                    for (int c = in.readUnsignedShort(); c > 0; c--) {
                        String codeAttr = utf8[in.readUnsignedShort()];
                        int codeLength = in.readInt();
                        if (!"LocalVariableTable".equals(codeAttr)) {
                            in.skipBytes(codeLength);
                            continue;
                        }
                        for (int v = in.readUnsignedShort(); v > 0; v--) {
                            in.skipBytes(4);
                            String var = utf8[in.readUnsignedShort()];
                            in.skipBytes(2);
                            slots.putIfAbsent(in.readUnsignedShort(), var);
                        }
                    }
                    return slots;
                }
            }
        }
        return slots;
    }

    private static void skipAttributes(DataInputStream in) throws IOException {
        for (int a = in.readUnsignedShort(); a > 0; a--) {
            in.skipBytes(2);
            in.skipBytes(in.readInt());
        }
    }

    private static String descriptor(Class<?> c) {
        if (c.isArray()) {
            return "[" + descriptor(c.getComponentType());
        }
        if (!c.isPrimitive()) {
            return "L" + c.getName().replace('.', '/') + ";";
        }
        return c == void.class ? "V" : c == boolean.class ? "Z" : c == byte.class ? "B" : c == char.class ? "C"
                : c == short.class ? "S" : c == int.class ? "I" : c == long.class ? "J" : c == float.class ? "F" : "D";
    }
}
