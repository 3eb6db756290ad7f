/* Stand-in (host platform): the grid of an entry of the model (the control's key is the entry's key). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.mvc.FormDataModel;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public void addRowClickListener(RowClickEventListener listener) {
        add(rowClickListeners, listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        add(hyperListeners, listener);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public EntryData getEntryData() {
        return new EntryData(getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    /**
     * The platform's grid sends the styles to the client. This stub only records them for the
     * runner.
     */
    public void setCellStyle(List<CellStyle> styles) {
        record("cellStyle", styles);
    }

    /**
     * The platform pushes the selection to the client. This stub keeps a copy of the rows, moves
     * the model's current row when focusRow is not negative, and records the selection.
     */
    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
        if (focusRow >= 0) {
            ((FormDataModel) getModel()).setEntryCurrentRowIndex(getKey(), focusRow);
        }
        record("selectRows", selectRows);
    }

    public void selectRowsChanged(List<Integer> oldRows, List<Integer> newRows) {
        selectRows = newRows.stream().mapToInt(Integer::intValue).toArray();
    }

    // ---------------------------------------------------------------- host side

    /** The user selected rows (the last one gets the focus and the row click). */
    public void select(int[] rows) {
        selectRows = rows.clone();
        if (rows.length > 0) {
            ((FormDataModel) getModel()).setEntryCurrentRowIndex(getKey(), rows[rows.length - 1]);
            RowClickEvent e = new RowClickEvent(this, rows[rows.length - 1]);
            for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
                l.entryRowClick(e);
            }
        }
    }

    /** The user clicked a hyperlink cell. */
    public void hyperLinkClick(String fieldName, int row) {
        ((FormDataModel) getModel()).setEntryCurrentRowIndex(getKey(), row);
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, row);
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(e);
        }
    }
}
