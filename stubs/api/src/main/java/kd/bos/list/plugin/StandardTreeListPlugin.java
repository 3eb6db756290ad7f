/* Stand-in (host platform): the standard tree list plug-in (the tree list behaviour of its base). */
package kd.bos.list.plugin;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
