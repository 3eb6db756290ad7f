/*
 * Reads and writes JSON-serialized values in a form's IPageCache: lists, single objects, a
 * TreeNode map and plain strings. Large values go through getBigObject and putBigObject, short
 * strings through get and put. A blank stored value reads back as an empty list, an empty map or
 * null.
 */
package kd.bos.print.business.scheme.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;

/**
 * @Description PageCache缓存工具类
 */
public class PageCacheUtils {

	private static Log logger = LogFactory.getLog(PageCacheUtils.class);

	/**
	 * Returns an immutable empty list when nothing is cached, so callers must not add to that
	 * result.
	 */
	public static <T> List<T> getDataFromPageCache(IPageCache pageCache, String key,
			Class<T> tClass){
		String cacheValueStr = pageCache.getBigObject(key);
		if (StringUtils.isNotBlank(cacheValueStr)) {
			return SerializationUtils.fromJsonStringToList(cacheValueStr,tClass);
		}
		return Collections.emptyList();
	}

	/**
	 * Appends to whatever list is already cached: cached items are inserted at the front of data,
	 * then the whole list is stored. Example: cached [a,b] plus data [c] stores [a,b,c] and leaves
	 * the caller's data as [a,b,c], so data must be modifiable. Empty data stores nothing.
	 */
	public static <T> void cacheDataToPageCache(IPageCache pageCache, String key,
			List<T> data, Class<T> tClass){

		if(!CollectionUtils.isEmpty(data)){
			List<T> rawData = PageCacheUtils.getDataFromPageCache(pageCache, key, tClass);
			if(!CollectionUtils.isEmpty(rawData)){
				data.addAll(0,rawData);
			}
			pageCache.putBigObject(key, SerializationUtils.toJsonString(data));

		}
	}

	/**
	 * Replaces the cached value outright, with no merge. Empty data leaves the old value in place.
	 */
	public static void cacheDataCollectionToPageCache(IPageCache pageCache, String key,
			Collection data){
		if(!CollectionUtils.isEmpty(data)){
			pageCache.putBigObject(key, SerializationUtils.toJsonString(data));

		}
	}

	/**
	 * Always returns a new modifiable LinkedList, which is empty when nothing is cached.
	 */
	public static <T> Queue<T> getDataQueueFromPageCache(IPageCache pageCache,
			String key, Class<T> tClass) {

		List<T> data = getDataFromPageCache(pageCache, key, tClass);
		if (!CollectionUtils.isEmpty(data)) {
			return new LinkedList<>(data);
		}

		return new LinkedList<>();
	}

	/**
	 * Null data is ignored, and any earlier value stays in the cache.
	 */
	public static void cacheDataToPageCache(IPageCache pageCache, String key,
			Object data) {
		if (data != null) {
			pageCache.putBigObject(key, SerializationUtils.toJsonString(data));
		}
	}

	public static <T> T getFromPageCache(IPageCache pageCache, String key,
			Class<T> tClass) {
		String cacheValueStr = pageCache.getBigObject(key);
		if (StringUtils.isNotBlank(cacheValueStr)) {
			return SerializationUtils.fromJsonString(cacheValueStr, tClass);
		}
		return null;
	}

	/**
	 * Uses a TypeReference so the values deserialize as TreeNode rather than generic maps. A parse
	 * failure is logged and yields an empty map.
	 */
	public static Map<String,TreeNode> getFromPageCache(IPageCache pageCache,String key) {
		String cacheValueStr = pageCache.getBigObject(key);
		if(StringUtils.isNotBlank(cacheValueStr)){
			try {
				ObjectMapper objectMapper = SerializationUtils.getObjectMapper2();

				return objectMapper.readValue(cacheValueStr,
						new TypeReference<HashMap<String, TreeNode>>() {});

			} catch (Exception e) {
				logger.error("deserialize cache value occur error：",e);
			}
		}
		return Collections.emptyMap();
	}

	public static void checkCacheSearchTextInPageCache(IPageCache pageCache, String key,
			String queueKey, String currentSearchText){
		/**
		 * 如果当前查找关键字和前一次查找关键字不等, 并且以前一次查找关键字为后缀的缓存存在,删掉。
		 * 将当前查找关键字缓存起来
		 */
		String lastSearchText = pageCache.get(key);
		// currentSearchText must not be null. On the first call lastSearchText is null, so the
		// removed key is queueKey followed by "null".
		if (!currentSearchText.equals(lastSearchText)) {
			pageCache.removeBigObject(queueKey + lastSearchText);
			pageCache.put(key, currentSearchText);
		}
	}

	public static void cacheValueToPageCache(IPageCache pageCache, String key, String value) {
		pageCache.put(key, value);
	}

	public static String getValueFromPageCache(IPageCache pageCache, String key) {
		return pageCache.get(key);
	}

	public static void removeValueFromPageCache(IPageCache pageCache, String key) {
		pageCache.remove(key);
	}

}
