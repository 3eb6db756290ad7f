/* Stand-in (host platform): the view of a form as the runner plays it (events, controls, operations, recorded effects). */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.PageCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.PrintDesigner;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The view of a form, played for the runner. It holds the plug-ins, the model
 * (a DynamicObject of the form's definition), the page cache and the controls (their types from the
 * definition's "controls": {"key": "type"} or {"key": {"type": ..., "items": ..., "entity": ..., "op": ...}}),
 * fires the form events in the platform's order, runs operations, and records what plug-ins ask of it
 * (SessionManager.record; the runner prints the lines).
 *
 * Control types: button, label, image, vector, container, tab, wizard, attachmentpanel, printdesigner,
 * progressbar, search, toolbar, treeview, entrygrid, billlist, basedata, combo, anchor, control. A key
 * the definition does not name: an entry is an entrygrid, a basedata field basedata, a combo field combo,
 * another field control, anything else a button. "items": a container's or tab's child keys; a
 * toolbar's {item: operation key, or null}. "op": a button's operation. "entity": a billlist's entity.
 * Operations: the definition's "operations": {"key": "type"} (else the key is the type): save, submit,
 * unsubmit, audit, unaudit, delete, enable, disable (on the model's entity, or a list's selected rows),
 * refresh, new, newentry, deleteentry, close; other keys (donothing...) do nothing.
 *
 * Recorded lines (JSON with sorted keys): showForm <formId> <showType|-> [caption=..] [pkId=..]
 * [billFormId=..] [params=<json>] [callback=<actionId>] | message: <msg>[ | <detail>] | tip: .. | success: ..
 * | errorNotification: .. | confirm: <msg>[ | <detail>] [<options>] callback=<id> | openUrl <url> | download <url>
 * | showPictureView <index> <urls> | returnData <json> | close <formId> | close cancelled <formId>
 * | visible <bool> <keys> | enable <bool> [row <n>] <keys> | metadata <key> <json> | client <key>.<method> [<json>]
 * | client <key>.<property> = <json> | operation <key> success|failed <pks>[; <pk>: <error>]...
 * | operation <key> cancelled[: <message>] | item <item> cancelled; and the controls': text <key> <text>,
 * image <key> <url>, combo <key> [value=caption, ..], tab <key> <tab>, wizard <key> <json>,
 * progress <key> start|stop|<n>%, tree <key> clear|add ..|focus <id>|expand <id>|root ..|refresh <id> ..,
 * cellStyle <key> <json>, selectRows <key> <rows>, anchor <key> <json>, addControls <key> <ids>,
 * attachment removed <key> <name>, list <key> <n> rows [<pks>].
 */
public class FormView implements IFormView {
    private static final Map<String, String> OPERATION_NAMES = Map.ofEntries(Map.entry("save", "保存"),
            Map.entry("submit", "提交"), Map.entry("unsubmit", "撤销"), Map.entry("audit", "审核"),
            Map.entry("unaudit", "反审核"), Map.entry("delete", "删除"), Map.entry("enable", "启用"),
            Map.entry("disable", "禁用"), Map.entry("refresh", "刷新"), Map.entry("new", "新增"),
            Map.entry("newentry", "新增分录"), Map.entry("deleteentry", "删除分录"), Map.entry("close", "关闭"));

    protected final String formId;
    protected final FormShowParameter parameter;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final FormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final FormView parent;
    private final String pageId;
    private final Map<String, Control> controls = new HashMap<>();
    private final JSONObject specs;
    private final JSONObject operations;
    private final IClientViewProxy proxy = new ClientProxy();
    private boolean closed;
    private Object returnData;

    protected FormView(String formId, FormShowParameter parameter, FormView parent) {
        this.formId = formId;
        this.parameter = parameter;
        this.parent = parent;
        this.pageId = SessionManager.getCurrent().newPageId();
        JSONObject def = Definitions.get(formId);
        JSONObject c = def == null ? null : def.getJSONObject("controls");
        JSONObject o = def == null ? null : def.getJSONObject("operations");
        this.specs = c == null ? new JSONObject() : c;
        this.operations = o == null ? new JSONObject() : o;
        this.model = new FormDataModel(this, def == null ? new MainEntityType(formId) : Definitions.type(formId));
        parameter.setFormId(formId);
        parameter.setPageId(pageId);
        if (parameter.getAppId() == null && def != null) {
            parameter.setAppId(def.getString("app"));
        }
        parameter.setParentPageId(parent == null ? null : parent.getPageId());
        parameter.setRootPageId(parent == null ? pageId : parent.getFormShowParameter().getRootPageId());
    }

    /** The view of a form with these plug-ins (a list view for a list's parameter, or when one of them is a list plug-in). */
    public static FormView create(String formId, List<String> pluginClasses, FormShowParameter parameter, FormView parent) {
        List<AbstractFormPlugin> list = new ArrayList<>();
        boolean isList = false;
        for (String name : pluginClasses) {
            try {
                AbstractFormPlugin p = (AbstractFormPlugin) Class.forName(name.trim(), true,
                        Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
                isList |= p instanceof AbstractListPlugin;
                list.add(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create plug-in " + name + ": " + e, e);
            }
        }
        FormView view = isList || parameter instanceof ListShowParameter ? new ListView(formId, parameter, parent)
                : new FormView(formId, parameter, parent);
        for (AbstractFormPlugin p : list) {
            p.setView(view);
            view.plugins.add(p);
        }
        return view;
    }

    // ---------------------------------------------------------------- opening

    /** Opens the view: initialize, registerListener, the data (new or loaded), beforeBindData, binding, afterBindData. */
    public void open() {
        SessionManager.getCurrent().register(this);
        EventObject e = new EventObject(this);
        fire(p -> p.initialize());
        fire(p -> p.registerListener(e));
        beforeData(e);
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (DynamicComplexProperty.isId(pk)) {
            Object[] found = Orm.load(model.getDataEntityType(), new Object[]{pk});
            if (found.length == 0) {
                throw new KDBizException(formId + " " + pk + " 不存在");
            }
            model.setDataEntity((DynamicObject) found[0]);
            fire(p -> p.afterLoadData(e));
        } else {
            BizDataEventArgs args = new BizDataEventArgs(this);
            fire(p -> p.createNewData(args));
            if (args.getDataEntity() instanceof DynamicObject) {
                model.setDataEntity((DynamicObject) args.getDataEntity());
            }
            fire(p -> p.afterCreateNewData(e));
        }
        fire(p -> p.beforeBindData(e));
        bindData();
        fire(p -> p.afterBindData(e));
    }

    /** What a view does before its data is made (a tree list initializes its tree). */
    protected void beforeData(EventObject e) {
    }

    /** What a view binds besides its model (a list reads its rows). */
    protected void bindData() {
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    /**
     * The control of a key (keys are not case sensitive, as on the platform): onGetControl goes to the
     * plug-ins each time (a plug-in may supply or replace it), else the one known, else a new one.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String index = key.toLowerCase(Locale.ROOT);
        Control known = controls.get(index);
        OnGetControlArgs args = new OnGetControlArgs(this, key);
        args.setControl(known);
        fire(p -> p.onGetControl(args));
        Control c = args.getControl() != null ? args.getControl() : createControl(key);
        if (c != known) {
            if (c.getKey() == null) {
                c.setKey(key);
            }
            if (c.getView() == null) {
                c.setView(this);
            }
            controls.put(index, c);
        }
        return (T) c;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) proxy;
        }
        if (type == IPageCache.class) {
            return (T) pageCache;
        }
        return null;
    }

    @Override
    public void createControlIndex(List<Control> list) {
        for (Control c : list) {
            if (c.getView() == null) {
                c.setView(this);
            }
            if (c.getKey() != null) {
                controls.put(c.getKey().toLowerCase(Locale.ROOT), c);
            }
            if (c instanceof Container) {
                createControlIndex(((Container) c).getItems());
            }
        }
    }

    @Override
    public void showForm(FormShowParameter p) {
        p.setCustomParams(castMap(SessionManager.roundTrip(p.getCustomParams())));
        p.setParentPageId(pageId);
        p.setRootPageId(parameter.getRootPageId());
        SessionManager.getCurrent().shown(p);
        StringBuilder line = new StringBuilder("showForm ").append(p.getFormId()).append(' ')
                .append(p.getOpenStyle() == null || p.getOpenStyle().getShowType() == null ? "-" : p.getOpenStyle().getShowType());
        if (p.getCaption() != null) {
            line.append(" caption=").append(p.getCaption());
        }
        if (p instanceof BillShowParameter && ((BillShowParameter) p).getPkId() != null) {
            line.append(" pkId=").append(((BillShowParameter) p).getPkId());
        }
        if (p instanceof kd.bos.list.ListShowParameter && ((kd.bos.list.ListShowParameter) p).getBillFormId() != null) {
            line.append(" billFormId=").append(((kd.bos.list.ListShowParameter) p).getBillFormId());
        }
        if (!p.getCustomParams().isEmpty()) {
            line.append(" params=").append(SessionManager.text(p.getCustomParams()));
        }
        if (p.getCloseCallBack() != null) {
            line.append(" callback=").append(p.getCloseCallBack().getActionId());
        }
        record(line.toString());
    }

    @Override
    public void showMessage(String msg) {
        record("message: " + msg);
    }

    @Override
    public void showMessage(String msg, String detail, MessageTypes type) {
        record("message: " + msg + (detail == null || detail.isEmpty() ? "" : " | " + detail));
    }

    @Override
    public void showTipNotification(String msg) {
        record("tip: " + msg);
    }

    @Override
    public void showTipNotification(String msg, Integer delay) {
        showTipNotification(msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        record("success: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        record("errorNotification: " + msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, null, listener, null, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, MessageTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        SessionManager.getCurrent().confirm(this, listener, customValue);
        record("confirm: " + msg + (detail == null ? "" : " | " + detail) + " [" + options + "] callback="
                + (listener == null ? null : listener.getCallBackId()));
    }

    @Override
    public void showPictureView(String[] urls, int index) {
        record("showPictureView " + index + " " + SessionManager.text(urls));
    }

    @Override
    public void openUrl(String url) {
        record("openUrl " + url);
    }

    @Override
    public void download(String url) {
        record("download " + url);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = SessionManager.roundTrip(data);
        record("returnData " + SessionManager.text(returnData));
    }

    /** Closes the view unless a plug-in cancels; the parent gets the close callback with the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            record("close cancelled " + formId);
            return;
        }
        closed = true;
        SessionManager.getCurrent().unregister(this);
        record("close " + formId);
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            parent.fire(p -> {
                if (p.getClass().getName().equals(callBack.getClassName())) {
                    p.closedCallBack(event);
                }
            });
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        record("visible " + visible + " " + String.join(",", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        record("enable " + enable + " " + String.join(",", keys));
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        record("enable " + enable + " row " + row + " " + String.join(",", keys));
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        record("metadata " + key + " " + SessionManager.text(config));
    }

    /** beforeDoOperation (a plug-in may cancel), the operation, afterDoOperation with its result. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        String type = operationType(operateKey);
        FormOperate op = "save".equals(type) ? new Save() : "delete".equals(type) ? new Delete()
                : "newentry".equals(type) ? new NewEntry() : new FormOperate();
        op.setOperateKey(operateKey);
        op.setOperateType(type);
        op.setOperateName(new LocaleString(OPERATION_NAMES.getOrDefault(type, operateKey)));
        op.setView(this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op, selectedRows());
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            record("operation " + operateKey + " cancelled" + (before.getCancelMessage() == null ? "" : ": " + before.getCancelMessage()));
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        OperationResult result = execute(operateKey, type);
        StringBuilder line = new StringBuilder("operation ").append(operateKey).append(result.isSuccess() ? " success " : " failed ")
                .append(result.getSuccessPkIds());
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            line.append("; ").append(info.getPkValue()).append(": ").append(info.getMessage());
        }
        record(line.toString());
        afterOperation(type);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    private String operationType(String key) {
        Object spec = operations.get(key);
        if (spec instanceof JSONObject) {
            return ((JSONObject) spec).getString("type");
        }
        return spec == null ? key : spec.toString();
    }

    private OperationResult execute(String key, String type) {
        OperationResult result = new OperationResult();
        switch (type) {
            case "save": case "submit": case "unsubmit": case "audit": case "unaudit": case "delete": case "enable": case "disable":
                return dataOperation(type);
            case "refresh":
                refresh();
                break;
            case "new":
                newData();
                break;
            case "close":
                close();
                break;
            case "newentry": {
                String entry = operationEntry(key);
                DynamicObjectCollection rows = model.getEntryEntity(entry);
                rows.addNew();
                model.setEntryCurrentRowIndex(entry, rows.size() - 1);
                break;
            }
            case "deleteentry": {
                String entry = operationEntry(key);
                int row = model.getEntryCurrentRowIndex(entry);
                if (row >= 0) {
                    model.getEntryEntity(entry).remove(row);
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    /** The entry of an entry operation: the operation's "entry", else the form's first entry. */
    private String operationEntry(String key) {
        Object spec = operations.get(key);
        if (spec instanceof JSONObject && ((JSONObject) spec).getString("entry") != null) {
            return ((JSONObject) spec).getString("entry");
        }
        for (IDataEntityProperty p : model.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp) {
                return p.getName();
            }
        }
        throw new IllegalArgumentException(formId + " has no entry");
    }

    /** What the view does after an operation ran, before afterDoOperation (a list reads its rows again). */
    protected void afterOperation(String type) {
    }

    /** A data operation on the model's data entity. */
    protected OperationResult dataOperation(String type) {
        DynamicObject data = model.getDataEntity();
        OperationResult result = OperationServiceHelper.executeOperate(type, formId, new DynamicObject[]{data}, null);
        if (result.isSuccess()) {
            model.setDataChanged(false);
        }
        return result;
    }

    /** Reads the model's data entity again from the store. */
    protected void refresh() {
        Object pk = model.getDataEntity().getPkValue();
        if (DynamicComplexProperty.isId(pk)) {
            Object[] found = Orm.load(model.getDataEntityType(), new Object[]{pk});
            if (found.length > 0) {
                model.setDataEntity((DynamicObject) found[0]);
            }
        }
    }

    /** New data in the model. */
    protected void newData() {
        model.setDataEntity(new DynamicObject(model.getDataEntity().getDynamicObjectType()));
    }

    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    // ---------------------------------------------------------------- controls

    /** What the definition's "controls" say of a key (null: the form has no such control). */
    private Object spec(String key) {
        return specs.containsKey(key) ? specs.get(key) : specs.get(key.toLowerCase(Locale.ROOT));
    }

    private Control createControl(String key) {
        Object spec = spec(key);
        JSONObject attrs = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        String type = spec instanceof String ? (String) spec : attrs.getString("type");
        if (type == null) {
            type = defaultControlType(key);
        }
        Control c;
        switch (type) {
            case "button": c = new Button(); break;
            case "label": c = new Label(); break;
            case "image": c = new Image(); break;
            case "vector": c = new Vector(); break;
            case "container": c = new Container(); break;
            case "tab": c = new Tab(); break;
            case "wizard": c = new Wizard(); break;
            case "attachmentpanel": c = new AttachmentPanel(); break;
            case "printdesigner": c = new PrintDesigner(); break;
            case "progressbar": c = new ProgressBar(); break;
            case "search": c = new kd.bos.form.control.Search(); break;
            case "toolbar": c = new Toolbar(); break;
            case "treeview": c = new TreeView(); break;
            case "entrygrid": c = new EntryGrid(); break;
            case "billlist": c = new BillList(); break;
            case "basedata": c = new BasedataEdit(); break;
            case "combo": c = new ComboEdit(); break;
            case "anchor": c = new AnchorControl(); break;
            case "control": c = new Control(); break;
            default: throw new IllegalArgumentException("unknown control type " + type + " of " + formId + "." + key);
        }
        c.setKey(key);
        c.setView(this);
        if (c instanceof Container && attrs.getJSONArray("items") != null) {
            ((Container) c).setItemKeys(attrs.getJSONArray("items").toJavaList(String.class));
        }
        if (c instanceof Toolbar && attrs.getJSONObject("items") != null) {
            attrs.getJSONObject("items").forEach((item, op) -> ((Toolbar) c).getItemOperations().put(item, op == null ? null : String.valueOf(op)));
        }
        if (c instanceof Button) {
            ((Button) c).setOperationKey(attrs.getString("op"));
        }
        if (c instanceof BillList) {
            ((BillList) c).setEntity(attrs.getString("entity") != null ? attrs.getString("entity") : listEntity());
        }
        return c;
    }

    /** The type of a control the definition does not name. */
    protected String defaultControlType(String key) {
        IDataEntityProperty p = model.getDataEntityType().getProperties().get(key);
        if (p instanceof EntryProp) {
            return "entrygrid";
        }
        String entry = model.entryOf(key);
        if (entry != null) {
            p = ((EntryProp) model.getDataEntityType().getProperties().get(entry)).getDynamicCollectionItemPropertyType().getProperty(key);
        }
        if (p instanceof BasedataProp) {
            return "basedata";
        }
        if (p instanceof ComboProp) {
            return "combo";
        }
        return p != null ? "control" : "button";
    }

    /** The entity a list control of this view shows when its definition names none. */
    protected String listEntity() {
        return null;
    }

    /** The key of the view's tree: the first treeview the definition names, else "treeview". */
    protected String treeKey() {
        for (Map.Entry<String, Object> e : specs.entrySet()) {
            Object spec = e.getValue();
            String type = spec instanceof JSONObject ? ((JSONObject) spec).getString("type") : String.valueOf(spec);
            if ("treeview".equals(type)) {
                return e.getKey();
            }
        }
        return "treeview";
    }

    // ---------------------------------------------------------------- what the runner does (the client's part)

    public boolean isClosed() {
        return closed;
    }

    public FormView getParent() {
        return parent;
    }

    public String getFormId() {
        return formId;
    }

    /**
     * The user clicked a control that the definition (its controls or fields) holds or a plug-in added; a button
     * with an operation runs it after the click listeners.
     */
    public void click(String key) {
        if (spec(key) == null && "button".equals(defaultControlType(key)) && !controls.containsKey(key.toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException(formId + " has no control " + key);
        }
        Control c = getControl(key);
        c.click();
        if (c instanceof Button && ((Button) c).getOperationKey() != null) {
            invokeOperation(((Button) c).getOperationKey());
        }
    }

    /** The user clicked a toolbar item the definition holds: beforeItemClick (cancel honoured), itemClick, then its operation. */
    public void itemClick(String toolbarKey, String itemKey) {
        Control c = getControl(toolbarKey);
        if (!(c instanceof Toolbar)) {
            throw new IllegalArgumentException(toolbarKey + " is no toolbar");
        }
        Toolbar toolbar = (Toolbar) c;
        if (!toolbar.getItemOperations().containsKey(itemKey)) {
            throw new IllegalArgumentException(formId + " has no item " + itemKey + " in " + toolbarKey);
        }
        String op = toolbar.getItemOperations().get(itemKey);
        List<ItemClickListener> listeners = new ArrayList<>(toolbar.getItemClickListeners());
        for (ItemClickListener l : itemClickListeners()) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey, op);
        for (ItemClickListener l : listeners) {
            l.beforeItemClick(before);
        }
        if (before.isCancel()) {
            record("item " + itemKey + " cancelled");
            return;
        }
        ItemClickEvent click = new ItemClickEvent(toolbar, itemKey, op);
        for (ItemClickListener l : listeners) {
            l.itemClick(click);
        }
        if (op != null) {
            invokeOperation(op);
        }
    }

    /** Listeners of every toolbar of the view besides those registered (a list's plug-ins). */
    protected List<? extends ItemClickListener> itemClickListeners() {
        return new ArrayList<>();
    }

    /** The user selected rows of a list or an entry grid ("0,2", "all", "none"). */
    public void select(String key, String rows) {
        Control c = getControl(key);
        if (c instanceof BillList && "all".equals(rows)) {
            ((BillList) c).selectAll();
            return;
        }
        int[] indexes = "none".equals(rows) || rows.isEmpty() ? new int[0]
                : java.util.Arrays.stream(rows.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
        if (c instanceof BillList) {
            ((BillList) c).select(indexes);
        } else if (c instanceof EntryGrid) {
            ((EntryGrid) c).select(indexes);
        } else {
            throw new IllegalArgumentException(key + " is no list or entry grid");
        }
    }

    /** The user clicked a node of the view's tree. */
    public void clickTreeNode(String nodeId) {
        TreeView tree = getControl(treeKey());
        tree.click(nodeId, treeClickListeners());
    }

    protected List<? extends TreeNodeClickListener> treeClickListeners() {
        return new ArrayList<>();
    }

    /** The user entered a text in a search box: its listeners get it (and a tree list's plug-ins, see ListView). */
    public void search(String key, String text) {
        kd.bos.form.control.Search box = getControl(key);
        SearchEnterEvent e = new SearchEnterEvent(box, text);
        List<SearchEnterListener> notified = box.getEnterListeners();
        notified.forEach(l -> l.search(e));
        searchEntered(e, notified);
    }

    /** What the view does with a searched text besides the box's listeners. */
    protected void searchEntered(SearchEnterEvent e, List<SearchEnterListener> notified) {
    }

    /** The user clicked a hyperlink cell of an entry grid. */
    public void link(String field, int row) {
        String entry = model.entryOf(field);
        if (entry == null) {
            throw new IllegalArgumentException(field + " is in no entry of " + formId);
        }
        ((EntryGrid) getControl(entry)).hyperLinkClick(field, row);
    }

    /** A custom control raised an event. */
    public void customEvent(String name, String args) {
        CustomEventArgs e = new CustomEventArgs(this, "", name, args);
        fire(p -> p.customEvent(e));
    }

    /** What a custom control posts back (the designer's content). */
    public void post(String key, String json) {
        Control c = getControl(key);
        if (!(c instanceof PrintDesigner)) {
            throw new IllegalArgumentException(key + " takes no posted data");
        }
        ((PrintDesigner) c).setContent(json);
    }

    /** A file uploaded to an attachment panel. */
    public void upload(String key, Map<String, Object> file) {
        Control c = getControl(key);
        if (!(c instanceof AttachmentPanel)) {
            throw new IllegalArgumentException(key + " is no attachment panel");
        }
        ((AttachmentPanel) c).upload(file);
    }

    /** The client polls the started progress bars (at most 10 times each, until stopped). */
    public void pollProgress() {
        for (Control c : new ArrayList<>(controls.values())) {
            if (c instanceof ProgressBar) {
                for (int i = 0; i < 10 && ((ProgressBar) c).isStarted() && !closed; i++) {
                    ((ProgressBar) c).poll();
                }
            }
        }
    }

    /** The user answered this view's confirm. */
    public void confirmAnswered(ConfirmCallBackListener listener, MessageBoxResult result, Object customValue) {
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result, customValue);
        fire(p -> {
            if (listener.getClassName() == null || listener.getClassName().equals(p.getClass().getName())) {
                p.confirmCallBack(e);
            }
        });
    }

    // ---------------------------------------------------------------- host side (model, controls)

    /** A field of the model changed. */
    public void propertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    /** The rows a list control shows: setFilter, beforeCreateListDataProvider, the query, packageData per row. */
    public List<DynamicObject> readListRows(BillList list) {
        SetFilterEvent e = new SetFilterEvent(list);
        fireList(p -> p.setFilter(e));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(list);
        fireList(p -> p.beforeCreateListDataProvider(args));
        List<DynamicObject> out = new ArrayList<>();
        if (list.getEntity() == null) {
            return out;
        }
        List<QFilter> filters = new ArrayList<>(e.getQFilters());
        filters.addAll(e.getCustomQFilters());
        if (list.getFilter() != null) {
            filters.add(list.getFilter());
        }
        for (DynamicObject row : Orm.find(list.getEntity(), filters.toArray(new QFilter[0]))) {
            PackageDataEvent pe = new PackageDataEvent(list, row);
            fireList(p -> p.packageData(pe));
            out.add((DynamicObject) pe.getRowData());
        }
        return out;
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            event.accept(p);
        }
    }

    protected void fireList(Consumer<AbstractListPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        }
    }

    protected void record(String line) {
        SessionManager.getCurrent().record(line);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** The client side of the view: what plug-ins send to it is recorded. */
    private class ClientProxy implements IClientViewProxy {
        @Override
        public void invokeControlMethod(String key, String methodName, Object... args) {
            record("client " + key + "." + methodName + (args.length == 0 ? "" : " " + SessionManager.text(args.length == 1 ? args[0] : args)));
        }

        @Override
        public void setFieldProperty(String key, String property, Object value) {
            record("client " + key + "." + property + " = " + SessionManager.text(value));
        }
    }
}
