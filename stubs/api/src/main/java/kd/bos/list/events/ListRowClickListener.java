/* Stand-in (host platform): listens to list row clicks. */
package kd.bos.list.events;

public interface ListRowClickListener {
    void listRowClick(ListRowClickEvent evt);
}
