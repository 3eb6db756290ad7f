/*
 * Contract for data-source builders: prepare state, build the node map, list its items.
 */
package kd.bos.print.business.designer.datasource;

import java.util.List;
import java.util.Map;

public interface IDsBuilder {

    void init();

    Map<String, Object> build();

    List buildItems();
}
