/*
 * Stand-in (host platform): a filter condition as a filter editor stores it (JSON): rows of field,
 * compare type and values, e.g. {"filterRow": [{"fieldName": "amount", "compareType": ">", "value": ["100"]},
 * {"logic": "or", "fieldName": "billno", "compareType": "in", "value": ["B1", "B2"]}]}.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
