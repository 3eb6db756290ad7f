/* Stand-in (host platform): a form's data model over a DynamicObject of the form's definition. */
package kd.bos.mvc;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.mvc.form.FormView;

/**
 * A form's data model: one DynamicObject of the form's definition with its
 * entries. A set value is converted to its field's type (references by the referred entity's key type)
 * and, when it changed, propertyChanged goes to the plug-ins.
 */
public class FormDataModel implements IDataModel {
    private final FormView view;
    private final MainEntityType type;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean dataChanged;

    public FormDataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.data = new DynamicObject(type);
    }

    @Override
    public IDataEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * This stub ignores includeEntry and returns the same DynamicObject for true and false,
     * whereas the platform's model uses the flag to decide whether entry data is included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    /** The model's data (new data, or a loaded bill). */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
        dataChanged = false;
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry != null) {
            int row = getEntryCurrentRowIndex(entry);
            return row < 0 ? null : getValue(key, row);
        }
        return data.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? getValue(key) : getEntryRowEntity(entry, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        if (entry != null) {
            setValue(key, value, Math.max(getEntryCurrentRowIndex(entry), 0));
        } else if (type.getProperty(key) != null) {
            set(data, type.getProperty(key), value, 0);
        } else {
            data.set(key, value);
        }
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            setValue(key, value);
            return;
        }
        DynamicObject rowData = getEntryRowEntity(entry, row);
        set(rowData, rowData.getDynamicObjectType().getProperty(key), value, row);
    }

    private void set(DynamicObject obj, DynamicProperty prop, Object value, int row) {
        Object old = obj.get(prop);
        Object oldKey = key(obj, prop);
        obj.set(prop, refValue(prop, value));
        dataChanged = true;
        if (!Objects.equals(oldKey, key(obj, prop))) {
            ChangeData change = new ChangeData(row, old, obj.get(prop), obj);
            view.propertyChanged(new PropertyChangedArgs(prop, new ChangeData[]{change}));
        }
    }

    /** What tells whether a value changed: a reference by its id, a number by its value. */
    private static Object key(DynamicObject obj, DynamicProperty prop) {
        if (prop instanceof DynamicComplexProperty) {
            Object id = ((DynamicComplexProperty) prop).getRefId(obj);
            return id == null ? null : id.toString();
        }
        Object v = obj.get(prop);
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros();
        }
        if (v instanceof ILocaleString) {
            return new HashMap<>((ILocaleString) v);
        }
        return v;
    }

    /** A reference set by its id gets the id in the referred entity's key type (other values pass as they are). */
    public static Object refValue(DynamicProperty prop, Object value) {
        if (!(prop instanceof DynamicComplexProperty) || value == null || value instanceof DynamicObject) {
            return value;
        }
        if ("".equals(value)) {
            return null;
        }
        IDataEntityType ref = ((DynamicComplexProperty) prop).getComplexType();
        ISimpleProperty pk = ref == null ? null : ref.getPrimaryKey();
        if (pk != null && (pk.getPropertyType() == Long.class || pk.getPropertyType() == long.class)) {
            return value instanceof Number ? ((Number) value).longValue() : new BigDecimal(value.toString().trim()).longValue();
        }
        return pk != null && pk.getPropertyType() == String.class ? value.toString() : value;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int count = getEntryRowCount(entryKey);
        Integer row = currentRows.get(entryKey);
        if (row == null || row >= count) {
            return count > 0 ? 0 : -1;
        }
        return row;
    }

    /** The focused row of an entry (the user clicked it). */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    /** Removes the entry rows in which no field has a value. */
    @Override
    public void clearNoDataRow() {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                getEntryEntity(p.getName()).removeIf(FormDataModel::isEmptyRow);
            }
        }
    }

    private static boolean isEmptyRow(DynamicObject row) {
        DynamicObjectType t = row.getDynamicObjectType();
        for (IDataEntityProperty p : t.getProperties()) {
            if (p == t.getPrimaryKey() || "seq".equals(p.getName())) {
                continue;
            }
            Object v = key(row, (DynamicProperty) p);
            boolean empty = v == null || "".equals(v) || Boolean.FALSE.equals(v)
                    || v instanceof Map && ((Map<?, ?>) v).values().stream().allMatch(x -> x == null || "".equals(x))
                    || v instanceof java.util.Collection && ((java.util.Collection<?>) v).isEmpty()
                    || v instanceof Number && ((Number) v).doubleValue() == 0;
            if (!empty) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /** The entry that holds this field (null: a header field or none). */
    public String entryOf(String field) {
        if (type.getProperty(field) != null) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType().getProperty(field) != null) {
                return p.getName();
            }
        }
        return null;
    }
}
