/* Stand-in (host platform): the list control: the rows of its entity after the filters, the selected rows and the focus row. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryState;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private String entity;
    private QFilter filter;
    private List<DynamicObject> rows = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private int focusRow = -1;
    private final List<ListRowClickListener> rowClickListeners = new ArrayList<>();
    private final List<Consumer<EventObject>> clearListeners = new ArrayList<>();
    private final List<Consumer<ListRowSelectAllEvent>> selectAllListeners = new ArrayList<>();

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** Reads the rows again (the list plug-ins' filters apply); the selection is cleared. */
    public void refresh() {
        rows = ((FormView) getView()).readListRows(this);
        selected.clear();
        focusRow = -1;
        if (entity == null) {
            return;
        }
        List<Object> pks = new ArrayList<>();
        for (DynamicObject r : rows) {
            pks.add(r.getPkValue());
        }
        record("list", rows.size() + " rows " + pks);
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        for (int i : selected) {
            c.add(rowInfo(i));
        }
        return c;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        int row = focusRow >= 0 ? focusRow : selected.isEmpty() ? -1 : selected.get(0);
        return row < 0 ? null : rowInfo(row);
    }

    public Object getFocusRowPkId() {
        ListSelectedRow r = getCurrentSelectedRowInfo();
        return r == null ? null : r.getPrimaryKeyValue();
    }

    public EntryState getEntryState() {
        return new EntryState(focusRow);
    }

    public void selectRows(int row) {
        selected.clear();
        if (row >= 0 && row < rows.size()) {
            selected.add(row);
            focusRow = row;
        }
        record("selectRows", selected);
    }

    public QueryResult queryDataBySelectedRows(ListSelectedRowCollection selectedRows) {
        MainEntityType type = Definitions.type(entity);
        DynamicObjectCollection c = new DynamicObjectCollection(type, null);
        for (Object o : Orm.load(type, selectedRows.getPrimaryKeyValues())) {
            c.add((DynamicObject) o);
        }
        return new QueryResult(c);
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        add(rowClickListeners, listener);
    }

    public void addClearSelectionListener(Consumer<EventObject> listener) {
        add(clearListeners, listener);
    }

    public void addListRowSelectAllListeners(Consumer<ListRowSelectAllEvent> listener) {
        add(selectAllListeners, listener);
    }

    // ---------------------------------------------------------------- host side

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public QFilter getFilter() {
        return filter;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The selected row (or the row at this index of the shown rows). */
    public ListSelectedRow rowInfo(int row) {
        DynamicObject obj = rows.get(row);
        ListSelectedRow r = new ListSelectedRow(obj.getPkValue());
        MainEntityType type = Definitions.type(entity);
        if (type instanceof BillEntityType && ((BillEntityType) type).getBillStatus() != null) {
            r.setBillStatus(obj.getString(((BillEntityType) type).getBillStatus()));
        } else if (type instanceof BasedataEntityType && type.getProperty("status") != null) {
            r.setBillStatus(obj.getString("status")); // base data's status field
        }
        String number = type instanceof BasedataEntityType ? ((BasedataEntityType) type).getNumberProperty()
                : type instanceof BillEntityType ? ((BillEntityType) type).getBillNo() : null;
        if (number == null && type.getProperty("number") != null) {
            number = "number";
        }
        if (number != null && type.getProperty(number) != null) {
            r.setNumber(obj.getString(number));
        }
        return r;
    }

    /** The user selected rows: the last one is the focus row and gets the row click. */
    public void select(int[] indexes) {
        selected.clear();
        for (int i : indexes) {
            if (i < 0 || i >= rows.size()) {
                throw new IllegalArgumentException("the list shows " + rows.size() + " rows, no row " + i);
            }
            selected.add(i);
        }
        if (indexes.length == 0) {
            focusRow = -1;
            EventObject e = new EventObject(this);
            for (Consumer<EventObject> l : new ArrayList<>(clearListeners)) {
                l.accept(e);
            }
            return;
        }
        focusRow = indexes[indexes.length - 1];
        ListRowClickEvent e = new ListRowClickEvent(this, focusRow, rowInfo(focusRow));
        for (ListRowClickListener l : new ArrayList<>(rowClickListeners)) {
            l.listRowClick(e);
        }
    }

    /** The user selected all rows. */
    public void selectAll() {
        selected.clear();
        for (int i = 0; i < rows.size(); i++) {
            selected.add(i);
        }
        ListRowSelectAllEvent e = new ListRowSelectAllEvent(this);
        for (Consumer<ListRowSelectAllEvent> l : new ArrayList<>(selectAllListeners)) {
            l.accept(e);
        }
    }
}
