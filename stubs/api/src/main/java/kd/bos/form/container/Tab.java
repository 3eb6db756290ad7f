/* Stand-in (host platform): a tab control; its items are the tab pages, the first one active at the start. */
package kd.bos.form.container;

public class Tab extends Container {
    private String currentTab;

    public String getCurrentTab() {
        if (currentTab == null && !getItems().isEmpty()) {
            currentTab = getItems().get(0).getKey();
        }
        return currentTab;
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        record("tab", tabKey);
    }
}
