/*
 * Lookups of one entity's records by a set of pks, by one pk, or by filters that are expected to
 * match a single record.
 */
package kd.bos.ext.mmc.business.query;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Reads one entity, cache first, then database.
 */
public interface IMmcBizQuery {

    Map<Object, DynamicObject> getDataCacheBySet(Set<Object> idSet);

    DynamicObject getDataCacheByID(Object id);

    DynamicObject getSingleDataCacheByQFilter(QFilter[] qfilter);
}
