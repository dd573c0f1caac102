/*
 * Reports whether one fixed mpdm_replaceadvanceinit record has init status C and advance enabled,
 * caching the answer per thread.
 */
package kd.bos.ext.mmc.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AdvanceReplaceHelper {
    /**
     * Entries are never removed, so each thread keeps its first answer for its lifetime.
     */
    private final static ThreadLocal<Map<String, Boolean>> repThreadLocal      = new ThreadLocal<Map<String, Boolean>>();

    public static boolean isAdvRep() {
        Map<String, Boolean> threadCacheMap = repThreadLocal.get();
        String keyString = "IsAdvanceReplace";

        if (null == threadCacheMap) {
            threadCacheMap = new HashMap<String, Boolean>(16);
            repThreadLocal.set(threadCacheMap);
        }

        // result is cached per thread after the first lookup
        if (threadCacheMap.containsKey(keyString)) {
            return threadCacheMap.get(keyString);
        }

        // The fixed id and both status conditions must all match for a record to load.
        QFilter qf = new QFilter("id", "=", 2083620399551101952L);
        qf.and(new QFilter("initstatus", "=", "C"));
        qf.and(new QFilter("isstartadvance", "=", true));
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache("mpdm_replaceadvanceinit", "id",
                new QFilter[]{qf});
        // A missing or non-matching record gives false, which is cached just like true.
        boolean value = obj != null;
        threadCacheMap.put(keyString, value);

        return value;
    }

}
