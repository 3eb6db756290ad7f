/*
 * Supplies per-tenant print fonts. It lists enabled fonts from the font and print-resource
 * entities and caches the list in a per-account local memory cache keyed by tenant id. It also
 * writes font files to disk in a per-tenant directory under the working directory. getFonts stores
 * a timestamp under the tenant id plus "_v", which getFontVer returns, so the version changes each
 * time the list is reloaded. downloadFont reuses an existing file; otherwise it takes bytes from
 * the resource row's data column or from the attachment file service at its url, writes them, and
 * checks that they load as a TrueType font.
 */
package kd.bos.print.service.provider;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrtFont;
import kd.bos.svc.util.print.PrintFileUtil;

public class FontServiceProvider implements IFontService {

    private static final Log log = LogFactory.getLog(FontServiceProvider.class);

    /**
     * The default font is held per provider instance until setDefaultFont replaces it.
     */
    private PrtFont defaultFont = new PrtFont("宋体", "SimSun", ".ttc");

    @Override
    public List<PrtFont> getFonts() {

        String cacheKey = RequestContext.get().getTenantId();
        LocalMemoryCache fontCache = getFontCache();
        Object cacheObj = fontCache.get(cacheKey);
        if (cacheObj != null) {
            // The cached list object itself is returned to every caller of the same tenant.
            return (List<PrtFont>) cacheObj;
        }
        List<PrtFont> fontList = getFontsFromDb();
        fontCache.put(cacheKey, fontList);
        // The version timestamp is written right after the list. A reload after the cache entry is
        // gone therefore records a new version.
        fontCache.put(cacheKey + "_v", System.currentTimeMillis());
        return fontList;
    }

    @Override
    public String getFontVer() {

        String cacheKey = RequestContext.get().getTenantId() + "_v";
        // String.valueOf of a null cache value yields "null" when no list has been loaded for the
        // tenant since the cache was created or emptied.
        return String.valueOf((Object) getFontCache().get(cacheKey));
    }

    @Override
    public PrtFont getDefaultFont() {
        return defaultFont;
    }

    @Override
    public void setDefaultFont(PrtFont prtFont) {
        this.defaultFont = prtFont;
    }

    /**
     * 下载字体
     *
     * @param font
     * @return 字体文件
     */
    @Override
    public File downloadFont(PrtFont font) {

        String fontFilesDir = getFontFilesDir();
        String fileName = font.getFontFileName();
        String fileFullName = fontFilesDir + File.separatorChar + fileName;
        File fontFile = new File(fileFullName);

        // An existing file is returned as it is, without looking up the resource again.
        if (fontFile.exists()) {
            return fontFile;
        }

        // 没有字体文件则下载
        long rcId = font.getRcId();
        // getRcObj returns an empty map when no row matches, so url and data are both null and the
        // method takes the blank-url branch.
        Map<String, Object> rcObj = getRcObj(rcId);
        String url = (String) rcObj.get("url");
        Object data = rcObj.get("data");

        InputStream inputStream;

        // Stored bytes take precedence over the url.
        if (data != null) {
            inputStream = new ByteArrayInputStream((byte[]) data);
        } else {
            // With neither data nor a url, the font name is logged and the File is returned
            // without being created, so the path may not exist on disk.
            if (!StringUtils.isNotBlank(url)) {
                String msg = ResManager.loadKDString("字体“%s”文件被不存在或已经被损坏，请重新删除当前字体。",
                        "FontServiceProvider_0", "bos-print-service", new Object[]{});
                log.info(String.format(msg, font.getFontName()));
                return fontFile;
            }

            try {
                inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
            } catch (Exception e) {
                // A file-service failure is logged, and the unwritten path is returned the same
                // way.
                log.warn(e);
                return fontFile;
            }
        }

        try (
                FileOutputStream fos = new FileOutputStream(fontFile);) {
            // The stream is copied in 1 KB chunks.
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
                fos.flush();
            }
            // 字体文件全部写入后再加载字体文件
            Font.createFont(Font.TRUETYPE_FONT, fontFile);
            log.info("打印 ：" + " 已成功将" + fileName + "写入字体目录 :" + fileFullName);
        } catch (Exception e) {

            // Only format and IO errors delete the partial file; any other exception is just
            // logged and leaves the file in place.
            if (e instanceof FontFormatException || e instanceof IOException) {
                if (fontFile.exists()) {
                    if (!fontFile.delete()) {
                        log.info("异常字体删除失败：" + fontFile.getAbsolutePath());
                    }
                }
            }
            log.error("打印 ：" + "将" + fileName + "写入字体目录失败:" + e.getMessage());
        } finally {
            // try-with-resources manages only the output stream, so the input stream is closed
            // here on every path.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }

        }

        // The same File is returned on success and on failure.
        return fontFile;
    }

    @Override
    public String getFontFilesDir() {
        String filePath = System.getProperty("user.dir");
        String fileSeparator = System.getProperty("file.separator");
        // The resulting path is user.dir/font/fonts.properties/tenantId, and the code treats it as
        // a directory.
        String fileName =
                filePath + fileSeparator + "font" + fileSeparator + "fonts.properties" + fileSeparator + RequestContext
                        .get().getTenantId();
        fileName = PrintFileUtil.normalize(fileName);

        File file = new File(fileName);
        if (!file.exists()) {
            // 文件夹不存在则创建文件夹
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取从数据库获取字体集合
     *
     * @return
     */
    private List<PrtFont> getFontsFromDb() {
        String tenantId = RequestContext.get().getTenantId();
        List<PrtFont> fontList = new ArrayList<>(10);
        QFilter qFilter = new QFilter("tenantid", "=", tenantId);
        qFilter.or(new QFilter("source", "=", "1"));
        // The filters combine as (tenantid = current tenant OR source = "1") AND billstatus = "B".
        QFilter[] filters = {qFilter, new QFilter("billstatus", "=", "B")};
        Map<Object, DynamicObject> fonts = BusinessDataReader.loadFromCache("bos_prt_font", filters);
        // 获取字体集合ID
        List<Long> rcIds = new ArrayList<>(fonts.size());
        for (DynamicObject item : fonts.values()) {
            // Each rcid is parsed as a long, so a non-numeric value throws NumberFormatException.
            rcIds.add(Long.parseLong(item.getString("rcid")));
        }
        QFilter[] qFilters = {new QFilter("id", "in", rcIds)};
        Map<Object, DynamicObject> rcMap = BusinessDataReader.loadFromCache("bos_print_resource", qFilters);
        Map<String, DynamicObject> rcIdMap =
                fonts.values().stream().collect(Collectors.toMap(item -> item.getString("rcid"), item -> item));

        Set<String> fontSet = new HashSet<>(16);
        for (DynamicObject rcObj : rcMap.values()) {
            long rcId = rcObj.getLong("id");
            String fontFileName = rcObj.getString("filename");
            // The suffix keeps its dot, so "simsun.ttc" yields ".ttc".
            String suffix = fontFileName.substring(fontFileName.lastIndexOf('.'));
            DynamicObject fontObj = rcIdMap.get(String.valueOf(rcId));
            String name = fontObj.getString("name");
            // Fonts are de-duplicated by name. The first resource reached in rcMap's iteration
            // order wins, and later ones with the same name are skipped.
            if (fontSet.contains(name)) {
                continue;
            }
            fontSet.add(name);
            PrtFont prtFont = new PrtFont();
            prtFont.setFontName(name);
            prtFont.setFontCode(fontObj.getString("number"));
            prtFont.setFileSuffix(suffix);
            prtFont.setRcId(rcId);
            fontList.add(prtFont);
        }
        return fontList;
    }

    /**
     * 获取本地内存缓存
     *
     * @return cache
     */
    private static LocalMemoryCache getFontCache() {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(1800);
        // Each call fetches or creates the "FontCacheGroup" cache for the current account with
        // these settings. Tenants in one account share the cache but use separate keys.
        info.setMaxMemSize(1000);
        return CacheFactory.getCommonCacheFactory()
                .$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "FontCacheGroup", info);
    }

    /**
     * 获取字体资源地址
     *
     * @param rcId
     * @return
     */
    private static Map<String, Object> getRcObj(long rcId) {

        String sql = "select furl,fdata from %s where fid=?";
        sql = String.format(sql, "t_svc_printresource");
        // Only the first matching row is read, taking url from column 1 and raw bytes from column
        // 2.
        return (Map<String, Object>) DB.query(DBRoute.basedata, sql, new Object[]{rcId}, rSet -> {
            if (rSet.next()) {
                Map<String, Object> result = new HashMap<>();
                result.put("url", rSet.getString(1));
                result.put("data", rSet.getBytes(2));
                return result;
            }
            return new HashMap<>();
        });
    }
}
