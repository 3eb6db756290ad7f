/*
 * Names of the client actions, kept as String constants so callers refer to them by name.
 */
package kd.bos.print.business.designer;

public interface PrintClientActions {

	public static final String UPDATE_META = "updateMeta";
	public static final String UPDATE_DS = "updateDs";
	public static final String UPDATE_SORT_FIELDS = "updateSortFields";
	public static final String UPDATE_FILTER_SETTING = "updateFilterSetting";
	public static final String UPDATE_FILE_NAME = "updateFileName";//更新打印模板名称
}
