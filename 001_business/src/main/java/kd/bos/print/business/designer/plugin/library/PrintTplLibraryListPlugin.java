/*
 * Drives the library print template list: a category tree on one side and a bill list of templates
 * on the other. Clicking a child tree node stores its group id in the page cache. The toolbar
 * actions for new, import and export all refuse to run until that cache holds a value. New and
 * import open modal forms whose close callbacks refresh the list. Export downloads the selected
 * templates from a URL. Clicking the hyperlink of a row with status "A" opens the print designer
 * instead of the default page. Delete and export are refused for rows whose isv belongs to another
 * ISV.
 */
package kd.bos.print.business.designer.plugin.library;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.isv.ISVService;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.metedata.service.migrate.LibraryTplImpExp;

public class PrintTplLibraryListPlugin extends AbstractListPlugin implements TreeNodeClickListener, UploadListener {
	private static final String				TPL_NEW					= "tblnew";

	/**
	 * Written by treeNodeClick and read by every toolbar action that needs a target category.
	 */
	private static final String				CACHE_GROUP_ID			= "cacheGroupId";
	private static final String				KEY_TREE_VIEW			= "treeview";

	private static final Log				log						= LogFactory.getLog(PrintTplLibraryListPlugin.class);

	private static final String				PROJECT_NAME			= "bos-print-business";

	/**
	 * Used only by doExport.
	 */
	private LibraryTplImpExp				tplImpExp				= new LibraryTplImpExp();

	public static final String				BILLLISTAP				= "billlistap";

	@Override
	public void registerListener(EventObject e) {
		// Routes toolbar item clicks and tree node clicks to this plugin's itemClick and
		// treeNodeClick.
		Toolbar toolbar = this.getView().getControl("toolbarap");
		toolbar.addItemClickListener(this);

		TreeView tree = this.getView().getControl(KEY_TREE_VIEW);
		tree.addTreeNodeClickListener(this);
	}

	@Override
	public void treeNodeDoubleClick(TreeNodeEvent evt) {
		// 不跳转
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		BillList billList = (BillList) this.getControl(BILLLISTAP);

		// The focused row's key is cast to String, because library template ids are string ids.
		String tplId = (String) billList.getFocusRowPkId();
		ListSelectedRow row = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent())
				.getCurrentRow();
		String billStatus = row.getBillStatus();
		// Only rows with status "A" open the designer. Cancelling the args suppresses the default
		// handling; rows with any other status fall through to it.
		if ("A".equals(billStatus)) {
			args.setCancel(true);

			// 跳转到设计器界面
			final String pageNumber = "ide_printdesigner";
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(pageNumber);
			parameter.setCustomParam("id", tplId);
			
			// Uses the same template type as the creation form, so the designer treats both entry
			// paths alike.
			parameter.setCustomParam("tplType", TplType.LibraryTpl.toString());
			parameter.getOpenStyle().setShowType(ShowType.NewWindow);
			getView().showForm(parameter);
		} else {
			super.billListHyperLinkClick(args);
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();

		if (StringUtils.equals(itemKey, TPL_NEW)) {
			// 检查是否已选择模板分组，未选择则提示用户先选择
			String tplGroupId = this.getPageCache().get(CACHE_GROUP_ID);
			if (StringUtils.isBlank(tplGroupId)) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择模板分类。",
						"PrintTplLibraryListPlugin_0", PROJECT_NAME, new Object[0]));
				return;
			}

			// 显示新建界面
			FormShowParameter parameter = new FormShowParameter();
			// The creation form reads this value and parses it as a long, so it has to be the
			// numeric id taken from the tree node.
			parameter.setCustomParam("tplGroupId", tplGroupId);
			parameter.setFormId("bos_new_printtpl_lbr");  // 创建打印模板界面
			// The action id "newPrinttplLbr" is what closedCallBack matches to decide whether to
			// refresh.
			CloseCallBack closeCallBack = new CloseCallBack(this, "newPrinttplLbr");
			parameter.setCloseCallBack(closeCallBack);
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			getView().showForm(parameter);
		} else if ("tblimport".equals(itemKey)) {
			String tplGroupId = this.getPageCache().get(CACHE_GROUP_ID);
			if (StringUtils.isBlank(tplGroupId)) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择模板分类。",
						"PrintTplLibraryListPlugin_0", PROJECT_NAME, new Object[0]));
				return;
			}
			doImport(tplGroupId);
		} else if ("tblexport".equals(itemKey)) {
			String tplGroupId = this.getPageCache().get(CACHE_GROUP_ID);
			if (StringUtils.isBlank(tplGroupId)) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择模板分类。",
						"PrintTplLibraryListPlugin_0", PROJECT_NAME, new Object[0]));
				return;
			}
			doExport();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String actionId = e.getActionId();
		if ("doImport".equals(actionId)) {
			BillList list = (BillList) this.getControl(BILLLISTAP);
			// Refreshes after every close of the import form, whether or not anything was
			// imported.
			list.refresh();
		} else if("newPrinttplLbr".equals(actionId) && e.getReturnData() != null) {
			this.getView().invokeOperation("refresh");
		}
	}
	

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		Object source = args.getSource();
		// Only delete operations are checked; other operations pass through untouched.
		if(source instanceof Delete) {
			ListSelectedRowCollection listSelectedData = args.getListSelectedData();
			if(CollectionUtils.isEmpty(listSelectedData)) {
				return;
			}
			// Holds the numbers of the rows owned by another ISV. For example, rows numbered X and
			// Y produce the message text "X,Y". Any such row cancels the whole delete.
			List<String> cannotDeleteTplList = getOtherIsvTpls(listSelectedData);
			if(!cannotDeleteTplList.isEmpty()) {
				//系统预置模板不支持删除
				String msg = String.format(ResManager.loadKDString("系统预置模板不支持删除：\n%s",
						"ManagePrintTplListPlugin_26", PROJECT_NAME, new Object[0]), StringUtils.join(cannotDeleteTplList.toArray(), ","));
				getView().showTipNotification(msg);
				args.setCancel(true);
				args.setCancelMessage(msg);
				return;
			}
		}
	}

	private void doExport() {
		BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		if (selectedRows.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择需要导出的模板。",
					"PrintTplLibraryListPlugin_1", PROJECT_NAME, new Object[0]));
			return;
		}
		List<String> cannotExportTplList = getOtherIsvTpls(selectedRows);
		if(!cannotExportTplList.isEmpty()) {
			this.getView().showTipNotification(String.format(ResManager.loadKDString("系统预置模板不支持导出：%s。",
					"ManagePrintTplListPlugin_35", PROJECT_NAME, new Object[0]), StringUtils.join(cannotExportTplList.toArray(), ",")));
			return;
		}
		Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
		// Every primary key is cast to String before export; a key of any other type throws
		// ClassCastException outside the try block.
		List<String> pkIds = new ArrayList<String>(10);
		for (Object pkId : primaryKeyValues) {
			pkIds.add((String) pkId);
		}
		try {
			String url = tplImpExp.doExport(pkIds, 5000);

			// The export produces a file and its URL, which is opened in the browser for download.
			this.getView().openUrl(url);
		} catch (Exception e) {
			log.error(e);
			this.getView().showErrorNotification(ResManager.loadKDString("模板导出失败","PrintTplLibraryListPlugin_2",
							PROJECT_NAME, new Object[0]));
		}
	}

	/**
	 * Reloads the selected rows through the list query to read their isv and number. A blank isv
	 * or the current ISV's id passes; any other isv adds that row's number to the result.
	 */
	private List<String> getOtherIsvTpls(ListSelectedRowCollection selectedRows) {
		BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
		List<String> cannotExportTplList = new ArrayList<>(10);
		for (DynamicObject dynamicObject : billList.queryDataBySelectedRows(selectedRows).getCollection()) {
			String isv = dynamicObject.getString("isv");
			if(StringUtils.isNotBlank(isv) && !isv.equals(ISVService.getISVInfo().getId())) {
				cannotExportTplList.add(dynamicObject.getString("number"));
			}
		}
		return cannotExportTplList;
	}

	private void doImport(String tplGroupId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_import_printtpl");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		// The import form gets the enum value itself under the capitalised keys "TplType" and
		// "TplGroupId", unlike the string value and the "tplGroupId" key that the creation form
		// uses.
		parameter.setCustomParam("TplType", TplType.LibraryTpl);
		parameter.setCustomParam("TplGroupId", tplGroupId);

		CloseCallBack callBack = new CloseCallBack(this, "doImport");
		parameter.setCloseCallBack(callBack);

		this.getView().showForm(parameter);

	}
	
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		// Only nodes with a parent count as template categories. Clicking the root clears the
		// cached id, so new, import and export ask the user to pick a category again.
		if (StringUtils.isNotBlank(evt.getParentNodeId())) {
			String nodeId = (String) evt.getNodeId();

			// 将打印模板分组ID缓存到当前页面缓存
			this.getPageCache().put(CACHE_GROUP_ID, nodeId);
		} else {
			// 清除当前的打印模板分组缓存
			this.getPageCache().remove(CACHE_GROUP_ID);
		}
	}
}
