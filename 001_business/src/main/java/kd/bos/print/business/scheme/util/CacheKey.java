/*
 * Holds string constants used as page cache keys and tree node id parts. The private constructor
 * prevents instantiation.
 */
package kd.bos.print.business.scheme.util;

/**
 * @Description 缓存的KEY
 */
public class CacheKey {

	public static final String TREE_NODE_ID_SPLIT="_split_";
	public static final String TREE_CLOUD_PREFIX="cloud_";
	public static final String TREE_APP_PREFIX="app_";
	public static final String TREE_MENU_PREFIX="menu_";
	public static final String FORM_NUMBER_KEY = "form_number";
	public static final String FORM_ID_KEY = "form_id";
	/**
	 * Same resource project name that PrintConditionHelpUtils passes to ResManager.loadKDString.
	 */
	public static final String LANGUAGE_TYPE="bos-print-business";
	public static final String FOCUS_MENU_KEY="focus_menu";

	private CacheKey(){

	}

}
