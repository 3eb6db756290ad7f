/*
 * Stand-in (host platform): turns a filter condition into a QFilter on an entity's fields. Each row
 * becomes a QFilter of its field, compare type and value (its first value; "in"/"not in" take them
 * all), the value converted to the field's type; the rows are joined left to right by their logic.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private TimeService timeService;
    private UserService userService;
    private QFilter qFilter;

    /** The third argument (the platform's option for how rows are read) changes nothing here. */
    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean option) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void setTimeService(TimeService timeService) {
        this.timeService = timeService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    /** Builds the filter (the argument, the platform's option for blank rows, changes nothing here). */
    public void buildFilter(boolean option) {
        qFilter = null;
        for (SimpleFilterRow row : condition == null ? new ArrayList<SimpleFilterRow>() : condition.getFilterRow()) {
            String cp = row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase();
            List<Object> values = new ArrayList<>();
            IDataEntityProperty p = entityType.findProperty(row.getFieldName());
            for (Object v : row.getValue() == null ? new ArrayList<>() : row.getValue()) {
                boolean plain = p instanceof DynamicSimpleProperty && !((DynamicSimpleProperty) p).isLocalizable();
                values.add(plain && !cp.contains("like") ? ((DynamicSimpleProperty) p).convert(v) : v);
            }
            Object value = cp.endsWith("in") ? values : values.isEmpty() ? null : values.get(0);
            QFilter f = new QFilter(row.getFieldName(), cp, value);
            if (qFilter == null) {
                qFilter = f;
            } else if ("or".equalsIgnoreCase(row.getLogic())) {
                qFilter.or(f);
            } else {
                qFilter.and(f);
            }
        }
    }

    /** The filter built; a condition without rows gives one that every entity passes. */
    public QFilter getQFilter() {
        return qFilter != null ? qFilter : new QFilter("1", "=", 1);
    }
}
