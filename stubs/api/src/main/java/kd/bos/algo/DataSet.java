/*
 * Stand-in (host platform): rows read from the database, iterated once. Joins are done in memory
 * (join(...).on(left, right).select(fields).finish()).
 */
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterator<Row>, Iterable<Row>, AutoCloseable {
    private final List<Row> rows;
    private int pos;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public static DataSet of(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        String[] names = new String[md.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = md.getColumnLabel(i + 1);
        }
        List<Row> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = kd.bos.host.orm.Orm.fromDb(rs.getObject(i + 1), null);
            }
            rows.add(new Row(names, values));
        }
        return new DataSet(rows);
    }

    /** A DataSet of rows given as maps from field name to value. */
    public static DataSet ofMaps(List<? extends Map<String, Object>> maps) {
        List<Row> rows = new ArrayList<>();
        for (Map<String, Object> m : maps) {
            rows.add(Row.of(m));
        }
        return new DataSet(rows);
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(pos++);
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        pos = rows.size();
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right, type);
    }

    /** A join being built. */
    public static class JoinDataSet {
        private final DataSet left;
        private final DataSet right;
        private final JoinType type;
        private String leftField;
        private String rightField;
        private String[] fields;

        JoinDataSet(DataSet left, DataSet right, JoinType type) {
            this.left = left;
            this.right = right;
            this.type = type;
        }

        public JoinDataSet on(String leftField, String rightField) {
            this.leftField = leftField;
            this.rightField = rightField;
            return this;
        }

        public JoinDataSet select(String[] fields) {
            this.fields = fields;
            return this;
        }

        public DataSet finish() {
            List<Row> out = new ArrayList<>();
            for (Row l : left.rows) {
                boolean matched = false;
                for (Row r : right.rows) {
                    Object lv = l.get(leftField);
                    Object rv = r.get(rightField);
                    if (lv != null && rv != null && lv.toString().equals(rv.toString())) {
                        matched = true;
                        out.add(pick(l, r));
                    }
                }
                if (!matched && type == JoinType.LEFT) {
                    out.add(pick(l, null));
                }
            }
            return new DataSet(out);
        }

        private Row pick(Row l, Row r) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String f : fields) {
                Object v = null;
                if (has(l, f)) {
                    v = l.get(f);
                } else if (r != null && has(r, f)) {
                    v = r.get(f);
                }
                m.put(f, v);
            }
            return Row.of(m);
        }

        private static boolean has(Row row, String f) {
            for (String n : row.names()) {
                if (n.equalsIgnoreCase(f)) {
                    return true;
                }
            }
            return false;
        }
    }
}
