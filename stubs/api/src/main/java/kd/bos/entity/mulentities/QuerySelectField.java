/* Stand-in (host platform): a field a query selects: its alias (the key of the field in the query's rows) and its name. */
package kd.bos.entity.mulentities;

public class QuerySelectField {

    private final String alias;
    private final String displayName;

    public QuerySelectField(String alias, String displayName) {
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public String getDisplayName() {
        return displayName;
    }
}
