/*
 * Form plugin for print metadata that adds no behaviour to its base class.
 */
package kd.bos.print.business.metedata;

import kd.bos.form.plugin.AbstractFormPlugin;

public class PrintMetaPlugin extends AbstractFormPlugin {
}
