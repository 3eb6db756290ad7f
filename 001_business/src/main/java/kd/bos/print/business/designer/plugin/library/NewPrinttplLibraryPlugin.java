/*
 * Creates a new library print template from the name and number typed on this form when the OK
 * button is clicked, then opens it in the print designer. The click handler first rejects a number
 * that already exists. It then builds a JSON design payload with default A4 portrait paper and no
 * pages, and wraps it with ids, group, creator and timestamps into a metadata bean that the
 * template service saves. Last, it returns a success flag to the parent, opens the designer window
 * and closes itself. The group id must arrive as the "tplGroupId" custom parameter from whoever
 * opened this form.
 */
package kd.bos.print.business.designer.plugin.library;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.LibraryTplService;
import kd.bos.servicehelper.QueryServiceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewPrinttplLibraryPlugin extends AbstractFormPlugin {
	private static final String	BTN_OK						= "btnok";
	private static final String	PRINTTPL_LIBRARY			= "bos_printtpl_lbr";
	private static final String	PRINTTPL_LIBRARY_TABLE		= "t_svc_printtpl";

	/**
	 * Written both into the JSON payload and into the metadata version field, so the two always
	 * start out equal.
	 */
	private static String		NEW_TPL_VERSION				= "1";

	private Logger				logger						= LoggerFactory.getLogger(getClass());

	private AbstractTplService	tplService					= new LibraryTplService();

	@Override
	public void registerListener(EventObject e) {
		addClickListeners(BTN_OK);
	}

	@Override
	public void click(EventObject evt) {
		Control c = (Control) evt.getSource();

		String key = c.getKey();

		// Only the OK button is registered as a click listener, so this is the only key that leads
		// anywhere.
		if (key.equals(BTN_OK)) {
			// 创建
			createPrintLibraryTemplate();
		}

	}

	private void createPrintLibraryTemplate() {
		// 新建单据数据包
		ILocaleString name = (ILocaleString) this.getModel().getValue("name");
		String number = (String) this.getModel().getValue("number");
		QFilter[] qFilters = new QFilter[] { new QFilter("number", "=", number) };
		// The number must be unique among library templates; on a duplicate the method returns
		// before an id is generated or anything is saved.
		boolean exists = QueryServiceHelper.exists(PRINTTPL_LIBRARY, qFilters);
		if (exists) {
			this.getView().showTipNotification(
					ResManager.loadKDString("编码已存在，请重新输入", "NewPrinttplLibraryPlugin_0",
							"bos-print-business", new Object[0]));
			return;
		}
		// The one generated id is used as the record id, master id, paper id and designer
		// parameter, so all of them point to the same template.
		String id = DB.genStringId(PRINTTPL_LIBRARY_TABLE);

		// Parsed with Long.parseLong inside the try block; a missing or non-numeric value throws
		// there, before saving, and shows up as an error notification.
		String tplGroupId = (String) this.getView().getFormShowParameter()
				.getCustomParam("tplGroupId");

		long creator = RequestContext.get().getCurrUserId();

		try {
			Map<String, Object> data = new HashMap<>();

			data.put("id", id);
			data.put("key", number);
			data.put("name", name);
			data.put("type", TplType.LibraryTpl.toString());//同列表单据类型一致
			data.put("version", NEW_TPL_VERSION);//默认创建单据的版本号为1
			
			// A4 defaults: 210 by 297 in portrait, with margins of 20 at top and bottom and 17 at
			// left and right.
			Map<String, Object> paper = new HashMap<>();

			paper.put("id", id);
			paper.put("key", number);
			paper.put("name", name);
			paper.put("type", "Paper");
			paper.put("paperType", "A4");
			paper.put("width", 210);
			paper.put("height", 297);
			paper.put("paperDirection", "vertical");
			paper.put("economicType", "");
			paper.put("marginTop", 20);
			paper.put("marginBottom", 20);
			paper.put("marginLeft", 17);
			paper.put("marginRight", 17);
			paper.put("inteFormat", "zh_CN");
			paper.put("backgroundImg", "");
			data.put("paper", paper);
			// An empty page list makes the designer open on a blank layout.
			data.put("pages", Collections.EMPTY_LIST);

			// 新建数据包表
			LibraryDesignMetadata dMetadata = new LibraryDesignMetadata();

			dMetadata.setId(id);
			dMetadata.setMasterid(id);
			dMetadata.setGroupId(Long.parseLong(tplGroupId));
			dMetadata.setNumber(number);

			// The name is stored twice: as the current-locale string and as the full
			// multi-language object.
			dMetadata.setName(name.getLocaleValue());
			dMetadata.setlName(name);
			dMetadata.setCreator(creator);
			dMetadata.setModifier(creator);
			dMetadata.setCreatetime(new Date());
			dMetadata.setModifytime(new Date());
			dMetadata.setPaperdirection("B");
			dMetadata.setData(SerializationUtils.toJsonString(data));
			dMetadata.setStatus("A");

			dMetadata.setEnable("1");
			dMetadata.setVersion(NEW_TPL_VERSION);
			// Stamping the current ISV id here lets the list page allow delete and export for this
			// template, because it blocks only templates whose isv belongs to another ISV.
			dMetadata.setIsv(ISVService.getISVInfo().getId());

			tplService.save(dMetadata);

			// 跳转到设计器界面
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("ide_printdesigner");
			parameter.setCustomParam("id", id);
			parameter.setCustomParam("tplType", TplType.LibraryTpl.toString());
			parameter.getOpenStyle().setShowType(ShowType.NewWindow);
			// The list page refreshes on close only when the return data is non-null, and that
			// happens only on this success path.
			Map result = new HashMap<>();
			result.put("success", Boolean.TRUE);
			this.getView().returnDataToParent(result);
			this.getView().showForm(parameter);
			this.getView().close();
		} catch (Exception e) {
			logger.error("Error:", e);
			this.getView().showErrorNotification(e.getMessage());
		}
	}

}
