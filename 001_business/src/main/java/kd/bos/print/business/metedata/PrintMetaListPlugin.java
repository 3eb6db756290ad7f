/*
 * Empty list plugin for print metadata; its hyperlink-click handler does nothing.
 */
package kd.bos.print.business.metedata;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public class PrintMetaListPlugin extends AbstractListPlugin {
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs evt) {
		
	}
}
