/* Stand-in (host platform): an old print template: form design metadata of model type "PrintModel" whose items are print controls, stored as JSON in t_meta_formdesign.fdata. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;

import kd.bos.metadata.print.control.BaseContainer;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.print.api.metedata.LocaleValue;

/**
 * An old print template: form design metadata of model type "PrintModel".
 * The paper is the root (PrintFormAp); the items are print controls (kd.bos.metadata.print.control.*)
 * in one flat list, each with the id of its parent (the paper, a container, a grid, a row or a cell);
 * createIndex puts them in "mapItems" by id and links every container to its children (by index).
 *
 * Stored form: a row of t_meta_formdesign (fid = id, fnumber = number, fmodeltype = 'PrintModel',
 * fentityid = design id of the bound entity, fbizappid, fisv), its names in t_meta_formdesign_l
 * (fpkid, fid, flocaleid, fname) and the template itself as JSON in fdata:
 *
 * {"rootAp": {"id": "paper", "paper": "A4", "paperDirection": "portrait", "width": "210mm", "height": "297mm",
 *             "marginTop": "10mm", "marginBottom": "10mm", "marginLeft": "10mm", "marginRight": "10mm",
 *             "horEconomic": false, "verEconomic": false, "plugins": [],
 *             "refQueryDataSource": "[{\"number\":\"demo_other\",\"alias\":{\"zh_CN\":\"关联\"}}]"},
 *  "items": [
 *   {"_Type_": "Text", "id": "t1", "parentId": "paper", "key": "billno", "name": "单据编号", "index": 0,
 *    "x": "10mm", "y": "10mm", "width": "60mm", "height": "8mm", "fontName": "宋体", "fontSize": 9,
 *    "bindType": "field", "dataSource": {"key": "demo_bill", "type": "1"}, "bindField": "billno",
 *    "style": {"border": {"top": "1px_solid_#212121", "bottom": "", "left": "", "right": ""}}},
 *   {"_Type_": "DataGrid", "id": "g1", "parentId": "paper", "key": "grid1", "x": "10mm", "y": "30mm",
 *    "fontSize": 9, "dataSource": "entryentity", "mergeBlocks": [{"left": 0, "right": 1, "top": 0, "bottom": 0}]},
 *   {"_Type_": "DataColumn", "id": "g1c0", "parentId": "g1", "index": 0, "width": "40mm"},
 *   {"_Type_": "DataRow", "id": "g1r0", "parentId": "g1", "index": 0, "height": "8mm", "rowType": "title"},
 *   {"_Type_": "DataRow", "id": "g1r1", "parentId": "g1", "index": 1, "height": "8mm", "rowType": "detail"},
 *   {"_Type_": "DataCell", "id": "g1r1c0", "parentId": "g1r1", "index": 0, "cellType": "field",
 *    "dataSource": "entryentity", "bindType": "field", "bindField": "qty", "name": "数量"}
 *  ]}
 *
 * "_Type_" is the simple name of the print control class (Text, Label, Amount, Image, Barcode, QRCode,
 * Header, Footer, LayoutGrid, LayoutRow, LayoutColumn, LayoutCell, DataGrid, DataRow, DataColumn,
 * DataCell, SubDataGrid, SubDataRow, SubDataColumn); every other key sets the property of that name.
 * A text property ("name", "x", "width", "bindText", "marginTop", ...) is a string (Simplified
 * Chinese) or {"zh_CN": "...", "en_US": "..."}; sizes and places are "<n>mm" and should be given; a
 * control's name defaults to its key. A string property given as JSON ("dataSource") is kept as its
 * JSON text. A cell's "row" and "col" (the ids of its row and column) default to its parent row and
 * the grid's column with the cell's index. The paper's id defaults to the template id, its key and
 * name to the template's number and name; "entityId" in the JSON counts when the row has no fentityid.
 * An unknown "_Type_" or property is an error naming it.
 */
public class PrintMetadata extends FormMetadata {
    private PrintFormAp rootAp;
    private final Map<String, BaseControl<?>> mapItems = new LinkedHashMap<>();

    static {
        // A template's properties are copied into the print engine's template with BeanUtils; its name
        // (a text in several languages) converts into the engine's multi-language value, language by language.
        ConvertUtils.register(new Converter() {
            @SuppressWarnings("unchecked")
            @Override
            public <V> V convert(Class<V> type, Object value) {
                LocaleValue<Object> v = new LocaleValue<>();
                if (value instanceof Map) {
                    v.putAll((Map<String, Object>) value);
                }
                return (V) v;
            }
        }, LocaleValue.class);
    }

    public PrintMetadata() {
        setModelType("PrintModel");
    }

    public PrintFormAp getRootAp() {
        return rootAp;
    }

    public void setRootAp(PrintFormAp rootAp) {
        this.rootAp = rootAp;
    }

    /** The print controls (BaseControl), containers and their children alike. */
    @SuppressWarnings("rawtypes")
    @Override
    public List getItems() {
        return super.getItems();
    }

    /** The print control with this id (after createIndex). */
    public BaseControl<?> getItem(String id) {
        return mapItems.get(id);
    }

    /** Indexes the controls by id and links each container to its children, sorted by index. */
    @Override
    public void createIndex() {
        mapItems.clear();
        for (Object o : getItems()) {
            BaseControl<?> item = (BaseControl<?>) o;
            mapItems.put(item.getId(), item);
            if (item instanceof BaseContainer) {
                ((BaseContainer<?>) item).get().clear();
            }
        }
        for (BaseControl<?> item : mapItems.values()) {
            BaseControl<?> parent = item.getParentId() == null ? null : mapItems.get(item.getParentId());
            if (parent instanceof BaseContainer && parent != item) {
                ((BaseContainer<?>) parent).get().add(item);
            }
        }
        for (BaseControl<?> item : mapItems.values()) {
            if (item instanceof BaseContainer) {
                ((BaseContainer<?>) item).get().sort(Comparator.comparingInt(BaseControl::getIndex));
            }
        }
        for (BaseControl<?> item : mapItems.values()) {
            if (item instanceof LayoutCell) {
                LayoutCell cell = (LayoutCell) item;
                if (cell.getRow() == null) {
                    cell.setRow(cell.getParentId());
                }
                BaseControl<?> row = mapItems.get(cell.getParentId());
                BaseControl<?> grid = row == null ? null : mapItems.get(row.getParentId());
                if (cell.getCol() == null && grid instanceof BaseContainer) {
                    for (BaseControl<?> c : new ArrayList<>(((BaseContainer<?>) grid).get())) {
                        if (c instanceof LayoutColumn && c.getIndex() == cell.getIndex()) {
                            cell.setCol(c.getId());
                        }
                    }
                }
            }
        }
    }
}
