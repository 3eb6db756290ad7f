/* Stand-in (host platform): before a list reads its rows; the provider is the list control itself. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private Object listDataProvider;

    public BeforeCreateListDataProviderArgs(Object source) {
        super(source);
        this.listDataProvider = source;
    }

    public Object getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(Object listDataProvider) {
        this.listDataProvider = listDataProvider;
    }
}
