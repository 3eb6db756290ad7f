/*
 * A deprecated list plugin that also registers as a row-click listener; every override has an
 * empty body, so these events leave the view and model untouched.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 *<h3>报表详情</h3>
 */
@Deprecated
public class ReportDetailPlugin extends AbstractListPlugin implements RowClickEventListener {

    @Override
    public void initialize() {
    }

    @Override
    public void beforeBindData(EventObject event) {

    }

    @Override
    public void afterBindData(EventObject event) {
    }

    @Override
    public void click(EventObject evt) {
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {

    }
}
