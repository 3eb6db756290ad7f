/*
 * Serves the print designer model as a JSON string, cached in an account-scoped local memory cache
 * under a key that includes the request language. getControlModel returns the cached data, or
 * rebuilds it with getModelFromDb and caches it along with the current print languages. A static
 * visit counter makes every fifth cache lookup compare the cached languages with the enabled print
 * languages and rebuild on any difference. getModelFromDb reads the XML model, adds non-preset
 * fonts to FontMapping, and puts the font option list in place of a placeholder in the serialized
 * JSON.
 */
package kd.bos.print.business.control;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.KDBizException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PrintControlUtils {
    private static final Log log = LogFactory.getLog(PrintControlUtils.class);
    private static final String MODEL_CACHE_KEY = "modeKey";

    //缓存访问计数，用于定期检测打印语言是否变化
    private static int visitCache = 1;
    private static LocalMemoryCache getModelLocalCache() {
        CacheConfigInfo info = new CacheConfigInfo();
        // 120 * 60 * 60 = 432000 for the timeout, with a max memory size of 1000; the group is
        // scoped by the account id from CacheKeyUtil.
        info.setTimeout(120 * 60 * 60);
        info.setMaxMemSize(1000);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "modelCacheGroup", info);
    }

    public static String getControlModel() {
        ModelInfo modelInfo = getModelFromCache();

        if (modelInfo == null) {
            // After this reset the next five lookups increment 1 to 5, so the first language check
            // comes on the fifth.
            visitCache = 0;
            String modelFromDb = PrintControlUtils.getModelFromDb();
            cacheModel(modelFromDb);
            return modelFromDb;
        } else {
            return modelInfo.getData();
        }
    }

    /**
     * Removes only the entry for the current request language; entries for other languages stay.
     */
    public static void removeCache() {
        LocalMemoryCache modelLocalCache = getModelLocalCache();
        modelLocalCache.remove(getModelCacheKey());
    }

    /**
     * 不同区域，语言可能不同，所以要将语言加入缓存的key中
     */
    private static String getModelCacheKey() {
        String lang = RequestContext.get().getLang().toString();
        // e.g. "modeKey" + "zh_CN" gives "modeKeyzh_CN".
        return MODEL_CACHE_KEY + lang;
    }

    private static List<String> getPrintLangs() {
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> languages = inteService.getLocalLangForPrint("1");
        List<String> langs = new ArrayList<>(languages.size());
        for (EnabledLang lang : languages) {
            langs.add(lang.getNumber());
        }
        return langs;
    }

    private static ModelInfo getModelFromCache() {
        // Incremented on every lookup, hit or miss.
        visitCache++;
        Object cached = getModelLocalCache().get(getModelCacheKey());
        if (cached == null) {
            return null;
        }
        ModelInfo modelInfo = (ModelInfo) cached;
        //每访问5次检测一次打印语言是否变化
        boolean isChange = false;
        if (visitCache % 5 == 0) {
            visitCache = 0;
            List<String> printLangs = getPrintLangs();
            List<String> cacheLangs = modelInfo.getLangs();
            // Order does not matter: equal size and every print language found in the cached list
            // count as unchanged.
            if (printLangs.size() == cacheLangs.size()) {
                for (String lang : printLangs) {
                    if (!cacheLangs.contains(lang)) {
                        isChange = true;
                        break;
                    }
                }
            } else {
                isChange = true;
            }
        }

        if (isChange) {
            // Returning null makes getControlModel rebuild the model and overwrite the stale
            // entry.
            modelInfo = null;
        }

        return modelInfo;
    }

    private static void cacheModel(String model) {
        ModelInfo modelInfo = new ModelInfo();
        modelInfo.setData(model);
        modelInfo.setLangs(getPrintLangs());
        modelInfo.setEnableRich("true");
        getModelLocalCache().put(getModelCacheKey(), modelInfo);
    }

    /**
     * 获取设计器的Model
     * 由xml属性读取，并合并字体数据
     * @return PrintDesignModel
     */
    public static String getModelFromDb() {
        PrintDesignModelReader reader = new PrintDesignModelReader();
        Map printModel = null;
        try {
            printModel = reader.read();
        } catch (Exception e) {
            log.error(e);
            // Any reader failure is logged and turned into a KDBizException, so callers never get
            // a partial model.
            throw new KDBizException("模型数据获取失败。");
        }
        List<Map<String, String>> fontNameList = new ArrayList<>(10);
        List<Map<String, String>> fontMappingList = new ArrayList<>(10);
        //只展示本租户字体和预置字体（source=1）
        QFilter qFilter = new QFilter("tenantid", "=", RequestContext.get().getTenantId());
        qFilter.or(new QFilter("source", "=", "1"));
        QFilter[] filters = {qFilter, new QFilter("billstatus", "=", "B")};
        // The sort order decides which row wins when several fonts share a name.
        DynamicObject[] fonts = BusinessDataServiceHelper.load("bos_prt_font", "number,name,source,alias,rcId", filters, "ordernum asc,createtime asc");
        Set<String> fontSet = new HashSet<>();
        for (DynamicObject item : fonts) {
            String fontName = item.getString("name");
            String fontNum = item.getString("number");
            String alias = item.getString("alias");
            String source = item.getString("source");
            // Deduplicated by name: the first row with a given name supplies its alias, source and
            // mapping entry.
            if (!fontSet.contains(fontName)) {//去重
                fontSet.add(fontName);
                Map map = new HashMap();
                // The display name is the alias when it is not blank, otherwise the font name;
                // Value is always the font name.
                map.put("Name", StringUtils.isNotBlank(alias) ? alias : fontName);
                map.put("Value", fontName);
                map.put("IsCustom", !StringUtils.equals("1", source));
                fontNameList.add(map);
                //非预置字体才加入字体映射
                if (!StringUtils.equals("1", source)) {
                    Map mapper = new HashMap();
                    mapper.put("Name", fontName);
                    mapper.put("Code", fontNum);
                    fontMappingList.add(mapper);
                }
            }
        }

        //合并字体
        List fontMapping = (List) printModel.get("FontMapping");
        fontMapping.addAll(fontMappingList);

        String modelStr = JSONObject.toJSONString(printModel);
        //json序列化字体列表
        modelStr = modelStr.replace("\"${{FontName}}\"", SerializeUtils.toJsonString(fontNameList));

        return modelStr;
    }
}
