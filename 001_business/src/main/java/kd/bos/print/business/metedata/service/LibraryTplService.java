/*
 * Library-template form of the template service. Its constructor points the inherited entity key
 * and table fields at the library entity and table, and its entity types are resolved once and
 * cached. It offers only the system data source and checks existence and ISV ownership before a
 * save. Designer edits are written by a direct SQL update of the main table, followed by a
 * locale-data update of the _L table in the same transaction.
 */
package kd.bos.print.business.metedata.service;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.OpResult;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.datasource.PrintDataSourceUtil;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadataL;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.svc.util.print.UpdateLocalNameUtil;

/**
 * 资源库模板服务
 */
public class LibraryTplService extends AbstractTplService<LibraryDesignMetadata> {
	private final static String PROJECT_NAME = "bos-print-business";
	
	/**
	 * Static, so the resolved types are shared by every instance; each is filled on first request.
	 */
	private static IDataEntityType tplType = null;
	private static IDataEntityType tplTypeL = null;
	
	@Override
	public IDataEntityType getDataEntityType() {
		if (tplType == null)
			tplType = OrmUtils.getDataEntityType(LibraryDesignMetadata.class);
		return tplType;
	}

	@Override
	public IDataEntityType getDataEntityLType() {
		if (tplTypeL == null)
			tplTypeL = OrmUtils.getDataEntityType(LibraryDesignMetadataL.class);
		return tplTypeL;
	}

	// 使用资源库模板的元数据和表
	public LibraryTplService() {
		// Runs after the superclass field initializers, so inherited methods that read these
		// fields, such as update, use the library entity and table.
		this.PRINT_METEDATA = "bos_printtpl_lbr";
		this.PRINT_METEDATA_TABLE = "t_svc_printtpl";
	}

	@Override
	public List loadDataSource(String entityId, List<Map> refDsList, List<Map> customDsList, OpResult opResult) {
		// Ignores all arguments and returns a one-element immutable list holding the built system
		// data source.
		Map<String, Object> systemDs = PrintDataSourceUtil.getBuilder(DsType.Sys).build();
		return Collections.singletonList(systemDs);
	}

	@Override
	public Map beforeSave(Map<String, Object> content) {
		// Returns string flags rather than booleans. "success" is "false", with a localized
		// message, when the id has no record or its non-blank ISV differs from the current one;
		// otherwise it is "true" with an empty message.
		Map result = new HashMap();
		String id = (String) content.get("id");
		QFilter qFilter = new QFilter("id", "=", id);
		DynamicObject record = QueryServiceHelper.queryOne(getMetedataKey(), "id,isv", new QFilter[] { qFilter });
		if (record == null) {
			result.put("success", "false");
			result.put("message",
					ResManager.loadKDString("模板不存在，或已被删除。", "PrintDesignerPlugin_2", PROJECT_NAME, new Object[0]));
			return result;
		}

		String isv = record.getString("isv");
		if (StringUtils.isNotBlank(isv) && !isv.equals(ISVService.getISVInfo().getId())) {
			result.put("success", "false");
			result.put("message", ResManager.loadKDString("系统预置模板不支持修改。", "PrintDesignerPlugin_16", PROJECT_NAME,
					new Object[0]));
			return result;
		}

		result.put("success", "true");
		result.put("message", "");
		return result;
	}

	/**
	 * 更新打印元数据
	 */
	@Override
	public PrintTplObj updatePrintMeta(Map<String, Object> content, String localValueStr, String curLang) {
		PrintMetadata printMetadata = PrintMetadataUtil.parseMetadata(content, curLang);
		Map<String, Map<String, Object>> localeValueMap = SerializeUtils.fromJsonString(localValueStr, Map.class);
		// item1 is the per-language string map written to the _L table; item2 is handed back to
		// the caller along with the metadata.
		Tuple<Map<String, String>, Map<String, LocaleValue>> tuple = MetadataUtil.mergeBuildDataMap(printMetadata,
				localeValueMap, curLang);
		Map<String, LocaleValue> newLocalValueMap = tuple.item2;
		Map<String, String> localeDataMap = tuple.item1;

		String metaTableL = PRINT_METEDATA_TABLE + "_L";

		try (TXHandle tx = TX.required()) {
			// 更新模板主表数据
			String sql = "update %s set fdata=?,fnumber=?,fmodifierid=?,fmodifytime=?,fdirection=?,fmodify_v=? where fid=?";
			sql = String.format(sql, PRINT_METEDATA_TABLE);
			SqlParameter[] params = new SqlParameter[7];
			params[0] = new SqlParameter("fdata", java.sql.Types.LONGNVARCHAR, printMetadata.toString());
			params[1] = new SqlParameter("fnumber", java.sql.Types.VARCHAR, printMetadata.getKey());
			params[2] = new SqlParameter("fmodifierid", java.sql.Types.BIGINT, RequestContext.get().getUserId());
			params[3] = new SqlParameter("fmodifytime", java.sql.Types.VARCHAR, new Date());
			// Only the exact paper direction "vertical" is stored as "B"; any other value,
			// including null, becomes "A".
			String direction = ("vertical".equals(printMetadata.getPaper().getPaperDirection())) ? "B" : "A";
			params[4] = new SqlParameter("fdirection", java.sql.Types.VARCHAR, direction);
			params[5] = new SqlParameter("fmodify_v", java.sql.Types.BIGINT, System.currentTimeMillis());
			params[6] = new SqlParameter("fid", java.sql.Types.VARCHAR, printMetadata.getId());
			DB.execute(DBRoute.base, sql, params);

			// Runs under the same transaction handle as the main-table update and writes the name
			// and per-language data under the template id.
			UpdateLocalNameUtil.updateLocaleData(printMetadata.getId(), java.sql.Types.VARCHAR, printMetadata.getName(),
					localeDataMap, metaTableL);

		}
		return new PrintTplObj(printMetadata, newLocalValueMap);
	}

	/**
	 * 存在则更新，否则保存
	 */
	@Override
	public void saveOrUpdate(LibraryDesignMetadata designMeta) {
		String tplId = designMeta.getId();
		QFilter qFilter = new QFilter("id", "=", tplId);
		// Unlike the inherited version, an existing record goes straight to update with no
		// template-type or ISV check.
		DynamicObject record = QueryServiceHelper.queryOne(getMetedataKey(), "id,number", new QFilter[] { qFilter });
		if (record != null) {
			update(designMeta);
		} else {
			save(designMeta);
		}
	}
}
