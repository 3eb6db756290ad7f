/*
 * Tracks cloud print clients and printers in the distributed cache "CachePrtRegion" and updates
 * print counters on business records. Each client heartbeat is a timestamp stored under the region
 * "pclient_beat_" plus the account id, keyed by the service number. Online checks accept a
 * timestamp up to two heartbeat periods old and evict older ones. Printer busy flags live in a
 * separate region named by the service number itself, and printerStatus reads both the heartbeat
 * and that flag. Print records are looked up in "bos_cloudprintmanage" through the business data
 * cache.
 */
package kd.bos.print.service.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.svc.acl.AclAdapter;

public class PrintClientUtil {
  private  static final DistributeSessionlessCache distributeCache = AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");
  private static Log log = LogFactory.getLog(PrintClientUtil.class);
  private static String HEARTBEAT_REGION_PREFIX =  "pclient_beat_";
  /**
   * One minute in milliseconds. Liveness windows use twice this value and cache entries live five
   * times this value.
   */
  private static int HEART_BEAT_PERIOD = 1 * 60 * 1000;

  public enum PrinterStatus {
    idle,busy,offline;
  }

  public static LicenseCheckResult checkCloudPrintLicense() {
    // Always returns a passing result with an empty message; no licence lookup takes place.
    LicenseCheckResult result = new LicenseCheckResult(true,"");
    return result;
  }

  public static boolean clientIsOnline(String serviceN, String serviceType) {
    // Only service type "B" is checked against heartbeats, using the current request's account.
    // Any other type counts as online.
    if ("B".equals(serviceType)) {
      String accountId = RequestContext.get().getAccountId();
      return isOnline(accountId, serviceN, HEART_BEAT_PERIOD * 2);
    } else {
      return true;
    }
  }

  private static boolean isOnline(String regionType , String serviceN, int timeOut) {
    boolean isOnline = false;
    String regionKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX, regionType);
    String value = distributeCache.get(regionKey, serviceN);
    if (value != null) {
      Long t = Long.parseLong(value);
      // With a 120000 ms window, a beat 130000 ms old fails this check, and its entry is removed
      // so later reads skip it.
      if (System.currentTimeMillis() - t <= timeOut) {
        isOnline = true;
      } else {
        distributeCache.remove(regionKey, serviceN);
      }
    }
    return isOnline;
  }

  public static List<String> getAllOnlineService() {
    String regionKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX, RequestContext.get().getAccountId());
    Map<String, String> all = distributeCache.getAll(regionKey);
    if (all == null || all.isEmpty()) {
      return Collections.emptyList();
    } else {
      long now = System.currentTimeMillis();
      List<String> onlineServiceNList = new ArrayList<>(all.size());
      List<String> removeKey = new ArrayList<>(10);
      for (Map.Entry<String, String> e : all.entrySet()) {
        Long t = Long.parseLong(e.getValue());
        // Applies the same two-period rule as isOnline to every service of the current account.
        // Stale keys are gathered first and then removed in one batch call rather than during
        // iteration.
        if (now - t > HEART_BEAT_PERIOD * 2) {
          removeKey.add(e.getKey());
        } else {
          onlineServiceNList.add(e.getKey());
        }
      }
      if (!removeKey.isEmpty()) {
        distributeCache.remove(regionKey, removeKey.toArray(new String[removeKey.size()]));
      }
      return onlineServiceNList;


    }

  }

  /**
   * Each value in info is a flag: "0" clears a printer's busy record and "1" stores it as
   * "<millis>:1". The caller's map is changed, because "0" entries are removed from it.
   */
  public static void updatePrinterStatus(String serviceN, Map<String, Object> info) {
    long time = System.currentTimeMillis();
    List<String> removeList = new ArrayList<>(2);
    Map<String, String> map = new HashMap<>(2);
    for (Iterator<Map.Entry<String, Object>> iterator = info.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry<String, Object> entry = iterator.next();
      String value = String.valueOf(entry.getValue());
      if ("0".equals(value)) {
        removeList.add(entry.getKey());
        iterator.remove();
      }
      if ("1".equals(value)) {
        map.put(entry.getKey(), time + ":1");
      }
    }
    // The size check runs after the "0" entries are removed. A put still happens when the
    // remaining values are neither "0" nor "1", in which case the map is empty.
    if (info.size() > 0) {
      distributeCache.put(serviceN, map, HEART_BEAT_PERIOD * 5);
    }
    if (removeList.size() > 0) {
      distributeCache.remove(serviceN, removeList.toArray(new String[0]));
    }


  }

  public static PrinterStatus printerStatus(String serviceN, String printer, String serviceType) {
    // Type "A" printers are always reported idle. Any other type first needs a live heartbeat for
    // its service, otherwise the printer is offline.
    if ("A".equals(serviceType)) {
      return PrinterStatus.idle;
    } else {
      if (!clientIsOnline(serviceN, "B")) {
        return PrinterStatus.offline;
      }
    }
    String cacheValue = distributeCache.get(serviceN, printer);
    if (cacheValue == null) {
      return PrinterStatus.idle;
    }
    try {
      String[] split = cacheValue.split(":");
      Long t = Long.parseLong(split[0]);
      long now = System.currentTimeMillis();
      // For a value of "1000:1" read at 60000 ms, the flag is "1" and the age is 59000 ms, below
      // 120000, so the printer is busy. An older stamp, another flag or an unparsable value gives
      // idle.
      if ("1".equals(split[1]) && now - t < HEART_BEAT_PERIOD * 2){
        return PrinterStatus.busy;
      }
    } catch (Exception ignore) {
      return PrinterStatus.idle;
    }
    return PrinterStatus.idle;
  }

  public static void doHeartBeat(String sessionId, String serviceN) {
    // The account is taken from the session attribute "accountId", so the beat is filed under the
    // same region that clientIsOnline later reads for that account. The entry expires from the
    // cache after five minutes if no new beat arrives.
    String accountId = getAccountId(sessionId);
    String heartBeatKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX, accountId);
    distributeCache.put(heartBeatKey, serviceN, String.valueOf(System.currentTimeMillis()), HEART_BEAT_PERIOD * 5);
  }

  public static void doHeartBeatOld(String accountId, String serviceN) {
    // Same as doHeartBeat, but the caller passes the account id directly instead of a session id.
    String heartBeatKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX, accountId);
    distributeCache.put(heartBeatKey, serviceN, String.valueOf(System.currentTimeMillis()), HEART_BEAT_PERIOD * 5);
  }

  public static void turnOffLine(String sessionId, String serviceId) {
    String accountId = getAccountId(sessionId);
    String heartBeatKey = getHeartBeatRegion(HEARTBEAT_REGION_PREFIX, accountId);
    distributeCache.remove(heartBeatKey, serviceId);
  }

  private static String getHeartBeatRegion(String prefix, String region) {
    return prefix + region;
  }

  private static String getAccountId(String sessionId) {
    SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);
    return sessionDAO.getAttribute("accountId");
  }



  public static boolean existPrinter() {
    // Loads only the ids of all cloud print records with no filter, so any record at all makes
    // this true.
    Map<Object, DynamicObject> printerMap = BusinessDataServiceHelper.loadFromCache("bos_cloudprintmanage",
            "id",null);
    return printerMap != null &&  printerMap.size() > 0;
  }

  public static boolean existOnlineNewService() {
    return getAllOnlineService().size() > 0;
  }

  public static boolean existNewService() {
    Map<Object, DynamicObject> printerMap = BusinessDataServiceHelper.loadFromCache("bos_cloudprintmanage",
            "id",new QFilter[]{new QFilter("group.servicetype", "=","B")});
    return printerMap != null &&  printerMap.size() > 0;
  }

  public static PrintClientUtil.CloudPrinter getCloudPrinter(long printerId) {
    DynamicObject cloudPrint = BusinessDataServiceHelper.loadSingleFromCache(printerId, "bos_cloudprintmanage");
    // Returns null when no record has this id. Otherwise the service number, id and type are read
    // from the record's group.
    if (cloudPrint == null) {
      return null;
    }
    String serviceN = cloudPrint.getString("group.number");
    long serviceId = cloudPrint.getLong("group.id");
    String serviceType = cloudPrint.getString("group.servicetype");
    String printerName= cloudPrint.getString("printeraddress");
    PrintClientUtil.CloudPrinter cloudPrinter = new PrintClientUtil.CloudPrinter();
    cloudPrinter.printerId = printerId;
    cloudPrinter.printerName=printerName;
    cloudPrinter.serviceId =serviceId;
    cloudPrinter.serviceN=serviceN;
    cloudPrinter.serviceType = serviceType;
    return cloudPrinter;
  }

  /**
   * 关联打印，更新功能打印次数 或单据操作打印次数
   */
  public static void updatePrintCountField(String entityTypeId, List<Object> pkIds, PrintCountProp.PrintRecordModel recordModel) {
    // Only records whose entity class is exactly BillEntityType, BasedataEntityType or
    // QueryEntityType are updated, because the class is compared with == and subclasses do not
    // match. Only counter fields with a non-blank alias are counted.
    if (entityTypeId == null || pkIds == null || pkIds.isEmpty() || recordModel == null) {
      return;
    }
    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityTypeId);
    Class<? extends MainEntityType> type = dataEntityType.getClass();
    if (type == BillEntityType.class || type == BasedataEntityType.class || type == QueryEntityType.class) {
      Map<String, IDataEntityProperty> allFields = dataEntityType.getFields();
      List<IDataEntityProperty> printCountProps = allFields.values().stream()
              .filter(property -> property instanceof PrintCountProp)
              .filter(prop -> StringUtils.isNotBlank(prop.getAlias()))
              .collect(Collectors.toList());
      if (printCountProps.isEmpty()) {
        return;
      }

      ISimpleProperty pkProp = dataEntityType.getPrimaryKey();
      // 按主键加载数据
      QFilter[] qFilters = new QFilter[]{new QFilter(pkProp.getName(), "in", pkIds.toArray())};
      String selectedFields = printCountProps.stream()
              .map(IMetadata::getName)
              .collect(Collectors.joining(","));
      Map<Object, DynamicObject> dataEntites = BusinessDataServiceHelper
              .loadFromCache(entityTypeId, pkProp.getName() + "," + selectedFields, qFilters);
      // 更新打印次数字段
      for (DynamicObject dynamicObject : dataEntites.values()) {
        for (IDataEntityProperty property : printCountProps) {
          PrintCountProp printCountProp = (PrintCountProp) property;
          // A PRINT call increases only counters whose record model equals PRINT's value. An
          // OPERATE call increases counters set to OPERATE and also those with no record model.
          // For example, a counter holding 3 is saved as 4.
          if (recordModel == PrintCountProp.PrintRecordModel.PRINT && recordModel.getValue().equals(printCountProp.getRecordModel())) {
            // 关联打印，更新功能打印次数字段
            Integer printCount = (Integer) printCountProp.getValue(dynamicObject);
            printCountProp.setValue(dynamicObject, ++printCount);

          } else if (recordModel == PrintCountProp.PrintRecordModel.OPERATE && (recordModel.getValue().equals(printCountProp.getRecordModel())//记录模型为单据操作
                  || StringUtils.isEmpty(printCountProp.getRecordModel()))) {//记录模型为空时也按单据操作更新
            // 单据操作打印，更新单据操作打印次数字段
            Integer printCount = (Integer) printCountProp.getValue(dynamicObject);
            printCountProp.setValue(dynamicObject, ++printCount);
          }
        }
      }
      try {
        // 保存
        SaveServiceHelper.save(dataEntites.values().toArray(new DynamicObject[0]));
      } catch (Exception e) {
        // Any save failure is rethrown as a KDException with the "print-exception" code and a
        // localized message.
        throw new KDException(e, new ErrorCode("print-exception", "%s"), new Object[]{ResManager.loadKDString("更新打印次数时发生错误。", "AbstractPrint_33", "bos-noteprint")});
      }
    }
  }

    /**
     * A read-only holder of a printer's id, its address, and the number, id and type of its
     * service group, filled only by getCloudPrinter.
     */
    public static class CloudPrinter {
        private long printerId;
        private String printerName;
        private String serviceN;

        public long getPrinterId() {
            return printerId;
        }

        public String getPrinterName() {
            return printerName;
        }

        public String getServiceN() {
            return serviceN;
        }

        public long getServiceId() {
            return serviceId;
        }

        public String getServiceType() {
            return serviceType;
        }

        private long serviceId;
        private String serviceType;
    }
}
