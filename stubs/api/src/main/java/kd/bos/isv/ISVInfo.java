/* Stand-in (host platform): the developer (ISV) registered for the data centre: id and name (none when no id). */
package kd.bos.isv;

public class ISVInfo {

    private final String id;
    private final String name;

    public ISVInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
