/*
 * Backs the print template library form by previewing a template, saving its name, group and
 * picture size, and keeping one cover picture per locale. The model fields picture, picwidth,
 * picheight and piclocale are shared state. afterLoadData, upload and propertyChanged write these
 * fields, and updateLocaleTable reads them back to insert or update the t_svc_printtpl_l row for
 * this template and locale. The platform Save operation is cancelled. Persisting happens in the
 * bar_save branch of itemClick and, for pictures, right after each upload. afterLoadData sets
 * piclocale first, so the first upload lands on the user's current language.
 */
package kd.bos.print.business.designer.plugin.library;

import com.tongtech.backport.java.util.Collections;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Image;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.bean.ResPowerScope;
import kd.bos.print.business.metedata.service.LibraryTplService;
import kd.bos.print.business.service.BosPrintBusinessServiceImpl;
import kd.bos.service.ServiceFactory;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;
import kd.bos.svc.util.print.UpdateLocalNameUtil;
import kd.bos.url.UrlService;

/**
 * @description: 打印模板设计器
 */
public class PrintTplLibraryPlugin extends AbstractBillPlugIn implements UploadListener {

	/**
	 * Toolbar item key that opens the template preview.
	 */
	private static final String PREVIEW_TPL = "previewtpl";

	private static final Log log = LogFactory.getLog(PrintTplLibraryPlugin.class);

	/**
	 * Used only by upload, to record the stored picture as a print resource and get back its id.
	 */
	private BosPrintBusinessServiceImpl printBusinessService = new BosPrintBusinessServiceImpl();

	/**
	 * Built once when the class loads; appending a resource id gives the image download address,
	 * e.g. id 123 becomes this prefix followed by 123.
	 */
	private static final String IMAGE_URL_PREFIX = UrlService.getDomainContextUrl() + "/api/print/download.do?rcId=";

	/**
	 * Model field and combo holding the locale whose picture is shown and edited.
	 */
	private static final String PIC_LOCALE = "piclocale";

	/**
	 * Localized table; rows are keyed by fid (template id) plus flocaleid and hold the localized
	 * name and picture columns.
	 */
	public static final String TPL_TABLE_L = "t_svc_printtpl_l";

	@Override
	public void registerListener(java.util.EventObject e) {
		// Without these registrations itemClick and upload are never called for this form.
		Toolbar toolbar = this.getView().getControl("tbmain");
		toolbar.addItemClickListener(this);
		AttachmentPanel dbspanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
		dbspanel.addUploadListener(this);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		if (StringUtils.equals(itemKey, PREVIEW_TPL)) {
			previewTpl();
		} else if ("bar_save".equals(itemKey)) {
			// A record that has never been stored has no primary key, so there is nothing to
			// rewrite.
			Object pkValue = this.getModel().getDataEntity().getPkValue();
			if (pkValue == null) {
				return;
			}

			IDataEntityType dataEntityType = OrmUtils.getDataEntityType(LibraryDesignMetadata.class);
			// Loads the stored record so fields not on the form are kept; only name, group,
			// picture size and modification stamps are overwritten below.
			LibraryDesignMetadata designMetadata = (LibraryDesignMetadata) BusinessDataReader.read(pkValue, dataEntityType, Boolean.FALSE);
			OrmLocaleValue localeName;
			Object name = this.getModel().getValue("name");
			// The name is copied only when the model holds a multilingual value; otherwise the
			// stored name stays and the method returns after the write, skipping the locale table.
			if (name instanceof OrmLocaleValue) {
				localeName = (OrmLocaleValue) name;
				designMetadata.setlName(localeName);
			}

			DynamicObject group = (DynamicObject) this.getModel().getValue("group");
			if (group != null) {
				// The group's primary key must be a Long here, or the cast throws.
				designMetadata.setGroupId((Long) group.getPkValue());
			}

			Object picWidth = this.getModel().getValue("picwidth");
			if (picWidth != null) {
				// The model value must be an Integer, or the cast throws.
				designMetadata.setPicwidth((Integer) picWidth);
			}

			Object picHeight = this.getModel().getValue("picheight");
			if (picHeight != null) {
				designMetadata.setPicHeight((Integer) picHeight);
			}

			designMetadata.setModifier(RequestContext.get().getCurrUserId());
			designMetadata.setModifytime(new Date());
			// Current epoch milliseconds, so each save stamps a newer version than the last.
			designMetadata.setModifyVersion(System.currentTimeMillis());
			// Delete and re-insert run in the same required transaction scope, replacing the
			// stored record as a whole.
			try (TXHandle tx = TX.required()) {
				BusinessDataWriter.delete(dataEntityType, new Object[]{pkValue});
				BusinessDataWriter.save(dataEntityType, new Object[]{designMetadata});
			}
			if (!(name instanceof OrmLocaleValue)) {
				return;
			}

			localeName = (OrmLocaleValue) name;
			// Keeps only entries with both key and value and drops GLang, e.g. {zh_CN: A, GLang:
			// A, en_US: null} becomes {zh_CN: A}.
			Map<String, String> nameMap = new HashMap<>(localeName.size());
			for (Map.Entry<String, String> entry : localeName.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (key != null && value != null && !"GLang".equals(key)) {
					nameMap.put(key, value);
				}
			}
			UpdateLocalNameUtil.updateLocaleData(pkValue, Types.VARCHAR, nameMap, Collections.emptyMap(), TPL_TABLE_L);
			// Reached only when the name was multilingual; the earlier return skips this
			// notification.
			this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "PrintDesignerPlugin_3", "bos-print-business", new Object[0]));
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Shows the cover if the picture field already holds a resource id when the new data is
		// created.
		String rcId = (String) getModel().getValue("picture");
		if (StringUtils.isNotBlank(rcId)) {
			Image converImg = (Image) this.getView().getControl("converimg");
			converImg.setUrl(IMAGE_URL_PREFIX + rcId);
		}
	}

	public void afterLoadData(EventObject e) {
		// Locale text such as zh_CN; the combo therefore starts on the user's own language.
		String lang = RequestContext.get().getLang().getLocale().toString();
		getModel().setValue(PIC_LOCALE, lang);
		//填充图片信息
		String localePicture = null;
		DynamicObject dataEntity = getModel().getDataEntity();
		Object pkValue;
		if (dataEntity != null && (pkValue = dataEntity.getPkValue()) != null) {
			// Reads the picture columns for this template in the current locale; only the first
			// row is used.
			String select = String.format("select fpicture,fpic_width,fpic_height from %s where fid = ? and flocaleid = ?", TPL_TABLE_L);
			SqlParameter[] params = new SqlParameter[2];
			params[0] = new SqlParameter("fid", Types.VARCHAR, String.valueOf(pkValue));
			params[1] = new SqlParameter("flocaleid", Types.VARCHAR, lang);

			// A found row is copied into the model and its picture id returned; with no row the
			// model is untouched, null is returned and no image is set.
			localePicture = DB.query(DBRoute.basedata, select, params, rs -> {
				if (rs.next()) {
					String picture = rs.getString(1);
					int width = rs.getInt(2);
					int height = rs.getInt(3);
					getModel().setValue("picture", picture);
					getModel().setValue("picwidth", width);
					getModel().setValue("picheight", height);
					return picture;
				}
				return null;
			});
		}
		if (StringUtils.isNotBlank(localePicture)) {
			Image converImg = (Image) this.getView().getControl("converimg");
			converImg.setUrl(IMAGE_URL_PREFIX + localePicture);
		}

		IInteService inteService = ServiceFactory.getService(IInteService.class);
		// Fills the locale combo with the enabled print languages; each item's value is the
		// language number, which propertyChanged passes as flocaleid.
		List<EnabledLang> languages = inteService.getLocalLangForPrint("1");
		List<ComboItem> comboItemList = new ArrayList<>(10);
		for (EnabledLang language : languages) {
			comboItemList.add(new ComboItem(new LocaleString(language.getName()), language.getNumber()));
		}
		((ComboEdit) this.getView().getControl(PIC_LOCALE)).setComboItems(comboItemList);
	}

	public void upload(UploadEvent evt) {
		// Result is not used.
		evt.getSource();
		Object[] urls = evt.getUrls();
		// Only the first uploaded file is handled.
		Map<String, Object> fileInfo = (Map<String, Object>) urls[0];
		String tplId = (String) getModel().getValue("id");
		String fileName = (String) fileInfo.get("name");
		String url = (String) fileInfo.get("url");
		TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
		// Two streams on the same temp file: ImageIO consumes one to validate and measure, and the
		// other is handed unread to the file service, since a stream can be read only once.
		try (InputStream fileStream = cache.getInputStream(url);
			 InputStream imageStream = cache.getInputStream(url)) {
			BufferedImage image = ImageIO.read(imageStream);
			// ImageIO.read returns null when no reader recognises the format, so non-images are
			// rejected before anything is stored.
			if (image == null) {
				this.getView().showErrorNotification(ResManager.loadKDString("请上传图片文件。", "PrintTplLibraryPlugin_0", "bos-print-business"));
				return;
			}
			String path = getUploadPath(fileName);
			FileItemExt fileItem = new FileItemExt(fileName, path, fileStream);
			fileItem.setSource(FileSource.PRINT_TPL_RESOURCE);
			FileService imageFileService = FileServiceFactory.getImageFileService();
			String uploadUrl = imageFileService.upload(fileItem);
			Map<String, Object> param = new HashMap<>(4);
			param.put("printtplid", tplId);
			param.put("fileName", fileName);
			param.put("url", uploadUrl);
			param.put("powerScope", ResPowerScope.POWER_PUBLIC.getCode());
			// The stored address is registered as a public print resource; the returned id becomes
			// the picture value and the image URL suffix.
			long rcId = printBusinessService.saveFile(param);
			int height = image.getHeight();
			int width = image.getWidth();
			getModel().setValue("picwidth", width);
			getModel().setValue("picheight", height);
			getModel().setValue("picture", rcId);
			Image converImg = (Image) this.getView().getControl("converimg");
			converImg.setUrl(IMAGE_URL_PREFIX + rcId);
			// Writes the picture to the current locale's row at once, without waiting for
			// bar_save.
			updateLocaleTable();
		} catch (IOException e) {
			// An IOException from reading or storing is logged and its message shown; nothing is
			// written to the model or table.
			log.error(e);
			this.getView().showErrorNotification(e.getMessage());
		}
	}

	private String getUploadPath(String fileName) {
		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		String userId = RequestContext.get().getUserId();
		// Text after the last dot; a name without a dot gives index -1, so the whole name is used,
		// e.g. a.png gives png and logo gives logo.
		String suffix = fileName.substring(fileName.lastIndexOf('.') + 1);
		String format = "/%s/%s/%s/%s/%s/%s";
		// Produces /tenant/account/printfile/yyyyMM/user/uuid.suffix; the random UUID keeps names
		// unique within a month folder.
		return String.format(format, tenantId, accountId, "printfile", getDateStr(), userId, UUID.randomUUID() + "." + suffix);
	}

	private String getDateStr() {
		Calendar cale = Calendar.getInstance();
		// Year and month only, so uploads are grouped into one folder per month.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
		return sf.format(cale.getTime());
	}

	/**
	 * Removing an attachment leaves the picture fields and the locale row unchanged.
	 */
	public void remove(UploadEvent evt) {

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataEntityProperty property = e.getProperty();
		// Reacts only to changes of the locale combo.
		if (PIC_LOCALE.equals(property.getName())) {
			DynamicObject dataEntity = this.getModel().getDataEntity();
			Object pkValue = dataEntity.getPkValue();
			if (pkValue == null) {
				return;
			}
			ChangeData[] changeSet = e.getChangeSet();
			// With no change entries there is no new locale to look up.
			if (changeSet.length <= 0) {
				return;
			}

			//按所选语言加载图片信息
			String select = String.format("select fid,flocaleid,fpicture,fpic_width,fpic_height from %s where fid = ? and flocaleid = ?", TPL_TABLE_L);
			SqlParameter[] params = new SqlParameter[2];
			params[0] = new SqlParameter("fid", Types.VARCHAR, String.valueOf(pkValue));
			// The new combo value is the locale number used as flocaleid.
			params[1] = new SqlParameter("flocaleid", Types.VARCHAR, String.valueOf(changeSet[0].getNewValue()));
			DB.query(DBRoute.basedata, select, params, rs -> {
				String picture = null;
				Integer picWidth = null;
				Integer picHeight = null;
				//更新图片信息
				Image converImg = getControl("converimg");
				// If several rows match, the last one wins; with none, all three stay null,
				// clearing the image and the picture fields.
				while (rs.next()) {
					picture = rs.getString(3);
					picWidth = rs.getInt(4);
					picHeight = rs.getInt(5);
				}
				if (picture == null || "".equals(picture)) {
					// An empty URL clears the shown image.
					converImg.setUrl("");
				} else {
					converImg.setUrl(IMAGE_URL_PREFIX + picture);
				}

				//清空原有附件
				AttachmentPanel attachmentPanel = getControl("attachmentpanelap");
				getModel().setValue("picwidth", picWidth);
				getModel().setValue("picheight", picHeight);
				getModel().setValue("picture", picture);
				IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
				List<Map<String, Object>> attachmentData;
				if ((attachmentData = attachmentPanel.getAttachmentData()) != null
						&& attachmentData.size() > 0) {
					// Each attachment is first removed on the client by uid, then from the panel's
					// server-side data, so the previous locale's upload is no longer listed.
					attachmentData.stream().map(m -> m.get("uid")).forEach(uid -> {
						Map<String, Object> removeResult = new HashMap<>(2);
						removeResult.put("remove", Boolean.TRUE);
						removeResult.put("uid", uid);
						clientViewProxy.invokeControlMethod("attachmentpanelap", "removeAttachment", removeResult);
					});
					for (Map<String, Object> attachmentDatum : attachmentData) {
						attachmentPanel.remove(attachmentDatum);
					}
				}
				// The query result is not used by the caller.
				return true;
			});
		}

	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		if (args.getSource() instanceof Save) {
			// Stops the platform from persisting the form; bar_save writes the record instead.
			args.setCancel(true);
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Closing skips the unsaved-changes prompt, because edits are already written directly.
		e.setCheckDataChange(false);
	}

	/**
	 * 更新多语言表
	 */
	private void updateLocaleTable() {
		// Reads the values that upload has just set in the model.
		DynamicObject dataEntity = this.getModel().getDataEntity();
		Object pkValue = dataEntity.getPkValue();
		String picLocale = dataEntity.getString("piclocale");
		String picture = dataEntity.getString("picture");
		int picWidth = dataEntity.getInt("picwidth");
		int picHeight = dataEntity.getInt("picheight");
		String select = String.format("select fid,flocaleid from %s where fid = ? and flocaleid = ?", TPL_TABLE_L);
		// Whether a row exists for this template and locale decides between update and insert;
		// ResultSet::next is true when a row is found.
		Boolean exist = DB.query(DBRoute.basedata, select, new SqlParameter[]{
				new SqlParameter("fid", Types.VARCHAR, pkValue),
				new SqlParameter("flocaleid", Types.VARCHAR, picLocale)}, ResultSet::next);
		if (exist != null && exist) {
			//update
			String updateSql = String.format("update %s set fpicture = ?, fpic_width = ?, fpic_height = ? where fid = ? and flocaleid = ?", TPL_TABLE_L);
			SqlParameter[] sqlParameters = new SqlParameter[5];
			sqlParameters[0] = new SqlParameter("fpicture", Types.VARCHAR, picture);
			// The int sizes are bound as BIGINT parameters.
			sqlParameters[1] = new SqlParameter("fpic_width", Types.BIGINT, picWidth);
			sqlParameters[2] = new SqlParameter("fpic_height", Types.BIGINT, picHeight);
			sqlParameters[3] = new SqlParameter("fid", Types.VARCHAR, pkValue);
			sqlParameters[4] = new SqlParameter("flocaleid", Types.VARCHAR, picLocale);
			try (TXHandle tx = TX.required()) {
				DB.execute(DBRoute.basedata, updateSql, sqlParameters);
			}
		} else {
			//insert
			String insertSql = String.format("insert into %s (fpkid,fid,flocaleid,fpicture,fpic_width,fpic_height) values (?,?,?,?,?,?)", TPL_TABLE_L);
			SqlParameter[] sqlParameters = new SqlParameter[6];
			// Each new locale row gets a freshly generated string primary key.
			sqlParameters[0] = new SqlParameter("fpkid", Types.VARCHAR, DB.genStringId(TPL_TABLE_L));
			sqlParameters[1] = new SqlParameter("fid", Types.VARCHAR, pkValue);
			sqlParameters[2] = new SqlParameter("flocaleid", Types.VARCHAR, picLocale);
			sqlParameters[3] = new SqlParameter("fpicture", Types.VARCHAR, picture);
			sqlParameters[4] = new SqlParameter("fpic_width", Types.BIGINT, picWidth);
			sqlParameters[5] = new SqlParameter("fpic_height", Types.BIGINT, picHeight);
			try (TXHandle tx = TX.required()) {
				DB.execute(DBRoute.basedata, insertSql, sqlParameters);
			}
		}
	}

	private void previewTpl() {
		// Loads the template metadata by id, builds a preview URL for the current language, and
		// opens it in the client.
		String tplId = (String) this.getView().getModel().getValue("id");
		LibraryTplService designService = new LibraryTplService();
		PrintMetadata metadata = designService.getMetadata(tplId);
		String previewUrl = designService.getPreviewUrl(metadata, Lang.get().toString());
		this.getView().openUrl(previewUrl);
	}
}
