/*
 * Gives out one shared loader of service configuration. The app id is read from the form's
 * metadata, and is null when no entity type is found. The worker configs come from `mpdm_atomserv`
 * records that match the form and the operation and have enable "1". They are loaded in ascending
 * seq order, and each record becomes one `MmcServiceBean` holding its classname and inparam.
 */
package kd.bos.ext.mmc.operation.bizrule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 服务配置数据加载器
 */
public class MmcServiceDataLoadHandlerBuilder {

    /**
     * The loader keeps no state, so every caller can use this single instance.
     */
    private static final IMmcServiceDataLoadHandler INSTANCE = new MmcServiceDataLoadHandler();

    public static IMmcServiceDataLoadHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the app of a form from its metadata, and its workers from the enabled mpdm_atomserv
     * records of the form and operation, in seq order.
     */
    private static class MmcServiceDataLoadHandler implements IMmcServiceDataLoadHandler {

        private static final String ENTITY = "mpdm_atomserv";

        @Override
        public String loadAppid(String billid) {
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(billid);
            return entityType == null ? null : entityType.getAppId();
        }

        @Override
        public List<MmcServiceBean> loadWorkerBean(String billid, String opnum) {
            QFilter qFilterBill = new QFilter("billid", "=", billid);
            QFilter qFilterOp = new QFilter("opnum", "=", opnum);
            QFilter qFilterEnable = new QFilter("enable", "=", "1");
            // Only id, classname, inparam and seq are loaded. Sorting by "seq asc" fixes the order
            // in which the workers will run.
            DynamicObject[] records = BusinessDataServiceHelper.load(ENTITY, "id,classname,inparam,seq",
                    new QFilter[]{qFilterBill, qFilterOp, qFilterEnable}, "seq asc");
            // With no matching record the result is an empty list, not null.
            List<MmcServiceBean> beans = new ArrayList<>(records.length);
            for (DynamicObject record : records) {
                beans.add(new MmcServiceBean(record.getString("classname"), record.getString("inparam")));
            }
            return beans;
        }
    }
}
