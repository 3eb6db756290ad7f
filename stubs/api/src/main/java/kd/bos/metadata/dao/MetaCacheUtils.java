/* Stand-in (host platform): the metadata caches; design metadata are read afresh from the store and the definitions, so there is nothing to drop. */
package kd.bos.metadata.dao;

public class MetaCacheUtils {

    /** Drops the cached metadata of these numbers: MetadataDao and MetadataReader(false) keep none. */
    public static void removeDistributeCache(String[] numbers) {
        // nothing is cached across reads
    }
}
