/*
 * Looks up records of one entity, cache first, through BusinessDataServiceHelper. The entity name
 * and field list come from getKeyEntityID and getSelectProperties, which return empty strings here
 * and are meant to be overridden. Single-record loads try the cache, fall back to a database read
 * on a miss, and log at info level when both return nothing. An empty field list loads the full
 * object; a non-empty one restricts loading to those fields.
 */
package kd.bos.ext.mmc.business.query.impl;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.mmc.business.query.IMmcBizQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class MmcBizQueryImpl implements IMmcBizQuery
{
	private final static Log	logger	= LogFactory.getLog(MmcBizQueryImpl.class);
	/**
	 * A null or empty set returns an empty map without querying. Otherwise one cache load with an
	 * "id in" filter returns records keyed by id.
	 */
	@Override
	public Map<Object,DynamicObject> getDataCacheBySet(Set<Object> idSet)
	{
		if (idSet == null || idSet.isEmpty())
		{
			return Collections.emptyMap();
		}
		QFilter qFilter = new QFilter("id", "in", idSet);
		return BusinessDataServiceHelper
				.loadFromCache(this.getKeyEntityID(), this.getSelectProperties(), new QFilter[] { qFilter });
	}

	@Override
	public DynamicObject getDataCacheByID(Object id)
	{
		// A null id stays 0, which loadSingleFromCache treats as no record and answers with null.
		Long idl = 0L;
		if (id != null)
		{
			if (id instanceof Long)
			{
				idl = (Long) id;

			}
			else
			{
				// A non-Long id is parsed from its text; for example, Integer 5 or "5" becomes 5L.
				// Non-numeric text throws NumberFormatException.
				idl = Long.parseLong(id.toString());
			}
		}
		return loadSingleFromCache(idl, this.getSelectProperties(), this.getKeyEntityID());
	}

	/**
	 * 留口 ，留作根据给定的查询条件得到单个的对象
	 * 
	 * @param qfilter
	 * @return
	 */
	@Override
	public DynamicObject getSingleDataCacheByQFilter(QFilter[] qfilter)
	{
		// A null or empty filter array returns null before any lookup.
		if (qfilter == null || qfilter.length < 1)
			return null;
		return loadSingleFromCache(qfilter, this.getSelectProperties(), this.getKeyEntityID());
	}

	/******** 以下为公共通用接口 ********************************************************************************************/
	/**
	 * 留口，供子类保护 ，留作给定查询的实体
	 * 
	 * @return
	 */
	public String getKeyEntityID()
	{
		return "";
	}

	/**
	 * 留口，供子类保护，留作给定 查询的属性
	 * 
	 * @return
	 */
	public String getSelectProperties()
	{
		return "";
	}

	/**
	 * 根据id和entitynme 得到动态实体，
	 * 
	 * @see 优先到缓存获取，若无，到db读取，若此时依然没有，记入日志，以观察问题
	 * @param id
	 *            id必须是有效的id，即 >0，或id是用户设定的
	 * @param sp
	 * @param entityName
	 * @return
	 */
	public DynamicObject  loadSingleFromCache(Long id, String  sp,String entityName)
	{
		// Null and 0 mean no record; any other value, including a negative one, is looked up.
		if (id == null || id == 0)
			return null;

		DynamicObject  dy=null;

		if (StringUtils.isEmpty(sp))
		{
			 dy = BusinessDataServiceHelper.loadSingleFromCache(id, entityName);

		}
		else
		{
			 dy = BusinessDataServiceHelper.loadSingleFromCache(id, entityName,
					sp);
		}
		// On a cache miss the database is read with the same field choice. A second miss is logged
		// with the id and entity name, and null is returned.
		if (dy == null)
		{
            if (StringUtils.isEmpty(sp))
            {
               dy = BusinessDataServiceHelper.loadSingle(id, entityName);

            }
            else
            {
               dy = BusinessDataServiceHelper.loadSingle(id, entityName, sp);
            }
            if(dy==null)
            {
                logger.info("MmcBizQueryImpl.loadSingleFromCache3: not query data from db, params: id = "
                        + id + ",eneityname=" + entityName);
            }
		}
		return dy;
	}

	/**
	 * 不处理给定id的情况，因为id是自定义id情况
	 * @param filters
	 * @param sp
	 * @param entityName
	 * @return
	 */
	public DynamicObject loadSingleFromCache( QFilter[] filters,String sp,String entityName)
	{
		// Unlike the id variant, this one has no id to check; only a null or empty filter array
		// short-circuits to null.
		if (filters == null  || filters.length<1)
			return null;
		DynamicObject dy=null;
			if (StringUtils.isEmpty(sp))
			{
				 dy = BusinessDataServiceHelper.loadSingleFromCache(entityName, filters);

				 //如果查询为空，则一定去查询
				 if(dy ==null)
				 {
					// Without a selection, the database fallback finds the id, then loads the whole
					// record by it, as the cache path returns it.
					dy=BusinessDataServiceHelper.loadSingle(entityName, "id", filters);
					if (dy != null)
						dy=BusinessDataServiceHelper.loadSingle(dy.getPkValue(), entityName);

				 }
			}
			else
			{
				 // With a field list, the database fallback uses the same fields and filters
				 // directly, with no reload step.
				 dy = BusinessDataServiceHelper.loadSingleFromCache(entityName, sp,
						filters);

				 if(dy ==null)

				 {
					 dy=BusinessDataServiceHelper.loadSingle(entityName, sp, filters);

				 }

			}
            // The log line appends each filter after a space, followed directly by the entity
            // name.
            if(dy==null)
            {
            	StringBuilder filterstr=new StringBuilder();
            	filterstr.append("MmcBizQueryImpl.loadSingleFromCache3: not query data from db, params: filters = ");
            	for (int i=0;i<filters.length;i++)
            	{
                	filterstr.append(' ');
            		filterstr.append(filters[i].toString());
            	}
            	filterstr.append("eneityname=");
            	filterstr.append(entityName);

            	logger.info(filterstr.toString());
            }

		return dy;
	}

	/**
	 * 处理当传入filter后 事实上存在被识别为id 但事实上不是id的情况 ，此方法暂时请不要用
	 * @param id
	 * @param filters
	 * @param sp
	 * @param entityName
	 * @return
	 * @deprecate until resolve the issues that the Object id like string and case id is exists ,the method will not open;
	 */
    @Deprecated
	public DynamicObject loadSingleFromCache(Object id, QFilter[]  filters,String sp,String entityName)
	{
		if (id == null && (filters == null  || filters.length<1))
			return null;
		// A null or zero id selects the filter path, and filters are then the only criterion. Any
		// other id uses the id path and ignores filters. The same rule is applied again for the
		// database fallback below.
		DynamicObject dy=null;
		//若id为0或null
		if (id == null || Long.parseLong(id.toString()) == 0)
		{
			if (StringUtils.isEmpty(sp))
			{
				 dy = BusinessDataServiceHelper.loadSingleFromCache(entityName, filters);
			}
			else
			{
				 dy = BusinessDataServiceHelper.loadSingleFromCache(entityName, sp,
						filters);
			}
		}
		else
		{
			if (StringUtils.isEmpty(sp))
			{
				 dy = BusinessDataServiceHelper.loadSingleFromCache(id, entityName);

			}
			else
			{
				 dy = BusinessDataServiceHelper.loadSingleFromCache(id, entityName,
						sp);
			}

		}
		if (dy == null)
		{
            // The id is parsed again here, so a non-numeric id throws NumberFormatException at
            // both checks.
            if (id == null || Long.parseLong(id.toString()) == 0)
            {
                if (StringUtils.isEmpty(sp))
                {
                    dy = BusinessDataServiceHelper.loadSingle(entityName, "id", filters);
                    if (dy != null)
                        dy = BusinessDataServiceHelper.loadSingle(dy.getPkValue(), entityName);

                }
                else
                {
                    dy = BusinessDataServiceHelper.loadSingle(entityName, sp, filters);
                }

            }
            else
            {
                if (StringUtils.isEmpty(sp))
                {
                   dy = BusinessDataServiceHelper.loadSingle(id, entityName);

                }
                else
                {
                   dy = BusinessDataServiceHelper.loadSingle(id, entityName, sp);
                }
            }
		}

		return dy;
	}
}
