/* Stand-in (host platform): the business clouds, from their records (bos_devportal_bizcloud). */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizCloudServiceHelp {

    /** Every cloud (id, number, name, sequence, visible), by sequence. */
    public static DynamicObjectCollection getAllBizClouds() {
        return QueryServiceHelper.query("bos_devportal_bizcloud", "id,number,name,sequence,visible", null, "sequence");
    }
}
