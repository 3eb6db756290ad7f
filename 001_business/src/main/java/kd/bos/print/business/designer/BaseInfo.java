/*
 * Holds the basic settings of a print template. Three of its fields store JSON array text:
 * referenced data sources, custom data sources and plugins. The list getters parse that text with
 * SerializeUtils on every call, with no caching. When the text is blank they return
 * Collections.EMPTY_LIST, which is immutable and shared, so callers must not add to it.
 */
package kd.bos.print.business.designer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.utils.SerializeUtils;

public class BaseInfo {

	/**
	 * refDs, customDs and plugins keep raw JSON text; the parsed forms come only from the getters
	 * below.
	 */
	private String						entityId, formId, tplId, stpld, tplKey, refDs, customDs, plugins, oriLang;
	private LocaleValue<String>			tplName;
	/**
	 * wfParam is an untyped map, stored and returned as given.
	 */
	private Map							wfParam;

	/**
	 * The list is parsed again on each call, so any change to the returned list is not written
	 * back to refDs.
	 */
	public List<Map> getRefList() {
		if (StringUtils.isNotBlank(refDs)) {
			return SerializeUtils.fromJsonString(refDs, List.class);
		}
		return Collections.EMPTY_LIST;
	}

	public List<Map> getCustomList() {
		
		if (StringUtils.isNotBlank(customDs)) {
			return SerializeUtils.fromJsonString(customDs, List.class);
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Returns the plugins text parsed as a list of maps, or the shared immutable empty list when
	 * the text is null, empty or only whitespace.
	 */
	public List<Map> getPluginList() {
		if (StringUtils.isNotBlank(plugins)) {
			return SerializeUtils.fromJsonString(plugins, List.class);
		}
		return Collections.EMPTY_LIST;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getTplId() {
		return tplId;
	}

	public void setTplId(String tplId) {
		this.tplId = tplId;
	}

	public String getStpld() {
		return stpld;
	}

	public void setStpld(String stpld) {
		this.stpld = stpld;
	}

	public String getTplKey() {
		return tplKey;
	}

	public void setTplKey(String tplKey) {
		this.tplKey = tplKey;
	}

	public LocaleValue<String> getTplName() {
		return tplName;
	}

	public void setTplName(LocaleValue<String> tplName) {
		this.tplName = tplName;
	}

	public String getRefDs() {
		return refDs;
	}

	public void setRefDs(String refDs) {
		this.refDs = refDs;
	}

	public String getCustomDs() {
		return customDs;
	}

	public void setCustomDs(String customDs) {
		this.customDs = customDs;
	}

	public String getPlugins() {
		return plugins;
	}

	public void setPlugins(String plugins) {
		this.plugins = plugins;
	}

	public Map getWfParam() {
		return wfParam;
	}

	public void setWfParam(Map wfParam) {
		this.wfParam = wfParam;
	}

	public String getOriLang() {
		return oriLang;
	}

	public void setOriLang(String oriLang) {
		this.oriLang = oriLang;
	}

}
