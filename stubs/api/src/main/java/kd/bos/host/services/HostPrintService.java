/*
 * Stand-in (print engine): the renderer, registered as "BosPrintService". It prints each task's bills
 * (the template given, else the one of its tplId read through BosPrintBusinessService) as a plain-text
 * file: a line of the job's settings, then per bill and page "key: value" for each text element and,
 * for a data grid, its title cells and a line per data row (" | " between cells, bound total cells
 * summed). The data of each data source of the bill comes from the print module's loader
 * (kd.bos.print.service.dataprovider.PrintDataProvider), the amounts in words from its I18nService,
 * masking from its SensitiveServiceProvider; the file and the result (source "B") are kept through its
 * IAttachmentService - on the file server, or as temp files when the work asks (FileStorageType) or
 * previews. A finished print raises the bills' print counts (BosPrintBusinessService, "print"). A print to a
 * cloud printer (bos_cloudprintmanage; the module's PrintClientUtil.getCloudPrinter gives its client service) goes
 * to that client through the module's ClientServiceProvider: its result (export type "client", status "A") is kept
 * through the provider, the file's text is sent as one job part, and the bills are noted as cPrintInfo<taskId>
 * (form id -> bill ids) in the CachePrtRegion cache, where the module raises their counts when the client reports
 * the task done.
 * Bills are separated by a form feed with page separation, else by a blank line. Formula checks go to
 * the module's PrintFormulaValidate. Engine errors are PrintExceptions.
 */
package kd.bos.host.services;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.mservice.print.BosPrintService;
import kd.bos.print.api.FileStorageType;
import kd.bos.print.api.PrintParam;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.execute.qrender.CJob;
import kd.bos.print.core.service.I18nService;
import kd.bos.print.core.service.IAttachmentService;
import kd.bos.print.core.service.IClientService;
import kd.bos.print.core.service.ISensitiveService;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.service.ServiceProxy;
import kd.bos.svc.acl.AclAdapter;

public class HostPrintService implements BosPrintService {

    private static final String MODULE = "kd.bos.print.service.";

    @Override
    public String doPrint(String taskId, PrintWork work) {
        String id = taskId == null || taskId.isEmpty() ? String.valueOf(DB.genLongId("t_svc_printresult")) : taskId;
        render(id, work, false);
        return id;
    }

    @Override
    public String doPreview(PrintWork work) {
        return render(String.valueOf(DB.genLongId("t_svc_printresult")), work, true);
    }

    @Override
    public Object formulaResolution(List<Object> formulaData, String type) {
        return formulaResolution(formulaData, type, null);
    }

    @Override
    public Object formulaResolution(List<Object> formulaData, String type, String tplVersion) {
        if (!"validateFormula".equals(type)) {
            throw new PrintException("5", "unknown formula resolution: " + type);
        }
        Object validator = call(MODULE + "formula.PrintFormulaValidate", null, null);
        return call(null, validator, "parseFormula", formulaData);
    }

    private String render(String taskId, PrintWork work, boolean preview) {
        ExecuteContext context = new ExecuteContext();
        if (work instanceof PrintParam && ((PrintParam) work).getPrintLang() != null) {
            context.setLang(((PrintParam) work).getPrintLang());
        }
        context.setPreview(preview);
        context.setpFileStorageType(work.getFileStorageType() == FileStorageType.TEMP_FILE
                ? PFileStorageType.TEMP_FILE : PFileStorageType.FILE_SERVER);
        ServiceProxy proxy = new ServiceProxy();
        proxy.setSensitiveService((ISensitiveService) provider("provider.SensitiveServiceProvider"));
        proxy.setUserService(new UserFormats());
        context.setServiceProxy(proxy);
        ExecuteContext.set(context);
        try {
            StringBuilder out = new StringBuilder();
            out.append(String.format("# printer=%s economize=%s/%s pageNumType=%s pageSeparation=%s%n", work.getPrinterId(),
                    work.isHorEconomizePaper(), work.isVerEconomizePaper(), work.getPageNumType(), work.isPageSeparation()));
            String name = null;
            String formId = null;
            for (PrintTask task : work.getTaskList()) {
                PrintMetadata tpl = task.getMetadata() != null ? task.getMetadata()
                        : (PrintMetadata) Services.invoke("BosPrintBusinessService", "getPrintMetadata", task.getTplId());
                if (tpl == null) {
                    throw new PrintException("5", "no print template " + task.getTplId());
                }
                formId = formId == null ? task.getFormId() : formId;
                name = name == null ? (tpl.getKey() != null ? tpl.getKey() : task.getFormId()) : name;
                List<Object> pkIds = task.getPkIds() == null ? Collections.emptyList() : task.getPkIds();
                for (Object pkId : pkIds) {
                    out.append(work.isPageSeparation() ? "\f" : "\n");
                    bill(out, tpl, task.getFormId(), "dynamic".equals(task.getPrintType()) ? null : pkId);
                }
            }
            IAttachmentService files = (IAttachmentService) provider("provider.AttachmentServiceProvider");
            String fileName = name + "." + (work.getExpType() == null ? "pdf" : work.getExpType());
            String path = files.savePrtFile(fileName, out.toString().getBytes(StandardCharsets.UTF_8));
            PrtAttach result = result(taskId, formId, fileName, path, work, context);
            IClientService client = preview ? null : client(work.getPrinterId());
            if (client == null) {
                files.savePrtResult(result);
            } else {
                result.setExtType(PrintWork.EXP_TYPE.EXP_CLIENT.getCode());
                result.setStatus("A");
                client.savePrtResult(result);
            }
            if (!preview) {
                Map<String, List<Object>> printed = new LinkedHashMap<>();
                for (PrintTask task : work.getTaskList()) {
                    if (!"dynamic".equals(task.getPrintType()) && task.getPkIds() != null && !task.getPkIds().isEmpty()) {
                        if (client == null) {
                            Services.invoke("BosPrintBusinessService", "updatePrintCountField", task.getFormId(), task.getPkIds(), "print");
                        } else {
                            printed.computeIfAbsent(task.getFormId(), k -> new ArrayList<>()).addAll(task.getPkIds());
                        }
                    }
                }
                if (client != null) {
                    DistributeSessionlessCache cache = AclAdapter.getCacheService().getDistributeSessionlessCache("CachePrtRegion");
                    cache.put("cPrintInfo" + taskId, SerializationUtils.toJsonString(printed), 10800);
                    CJob job = new CJob();
                    job.setTaskId(taskId);
                    job.setEnd(true);
                    job.setType("J");
                    job.setInfo(out.toString());
                    client.execute(job);
                }
            }
            return path;
        } finally {
            ExecuteContext.remove();
        }
    }

    private static PrtAttach result(String taskId, String formId, String fileName, String path, PrintWork work, ExecuteContext context) {
        RequestContext rc = RequestContext.get();
        PrtAttach result = new PrtAttach();
        result.setTaskId(taskId);
        result.setFormId(formId);
        result.setOrgId(rc.getOrgId());
        result.setUserId(String.valueOf(rc.getCurrUserId()));
        result.setDiskType(context.getpFileStorageType().getCode());
        result.setTaskName(fileName);
        result.setExtType(work.getExpType());
        result.setPrinter(work.getPrinterId());
        result.setStatus("1");
        PrtAttach.AttachDetail file = new PrtAttach.AttachDetail();
        file.setFilePath(path);
        file.setFileName(fileName);
        file.setSource("B");
        result.addAttachDetail(file);
        return result;
    }

    /** One bill: its data sources' rows through the module's loader, then each page's elements. */
    private void bill(StringBuilder out, PrintMetadata tpl, String formId, Object pkId) {
        Map<String, Set<String>> fields = new LinkedHashMap<>();
        Map<String, String> dsTypes = new LinkedHashMap<>();
        Set<String> grids = new HashSet<>();
        List<List<Control>> pages = tpl.getPages() == null ? Collections.emptyList() : tpl.getPages();
        for (List<Control> page : pages) {
            for (Control c : page) {
                if (c instanceof DataGrid) {
                    grids.add(c.getId());
                } else if (c instanceof BaseDsControl && bound((BaseDsControl) c)) {
                    BaseDsControl d = (BaseDsControl) c;
                    fields.computeIfAbsent(d.getDataSource(), k -> new LinkedHashSet<>()).add(d.getBindField());
                    dsTypes.putIfAbsent(d.getDataSource(), d.getDsType());
                }
            }
        }
        Map<String, List<DataRowSet>> data = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> ds : fields.entrySet()) {
            data.put(ds.getKey(), (List<DataRowSet>) call(MODULE + "dataprovider.PrintDataProvider", null, "getDataRowSets",
                    formId, pkId, dsTypes.get(ds.getKey()), ds.getKey(), ds.getValue(), tpl.getWfParam()));
        }
        int number = 0;
        for (List<Control> page : pages) {
            out.append("-- page ").append(++number).append('\n');
            for (Control c : page) {
                if (c instanceof DataGrid) {
                    grid(out, (DataGrid) c, page, data.getOrDefault(((DataGrid) c).getDataSource(), Collections.emptyList()));
                } else if (c instanceof Text && !grids.contains(c.getParentId())) {
                    List<DataRowSet> rows = data.getOrDefault(((Text) c).getDataSource(), Collections.emptyList());
                    out.append(c.getKey()).append(": ").append(text((Text) c, rows.isEmpty() ? null : rows.get(0))).append('\n');
                }
            }
        }
    }

    private void grid(StringBuilder out, DataGrid grid, List<Control> page, List<DataRowSet> rows) {
        Map<String, List<Text>> cells = new LinkedHashMap<>();
        for (Control c : page) {
            if (c instanceof LayoutGridCell && grid.getId().equals(c.getParentId())) {
                cells.computeIfAbsent(String.valueOf(((LayoutGridCell) c).getCellType()), k -> new ArrayList<>()).add((Text) c);
            }
        }
        out.append(grid.getKey()).append(":\n");
        for (Map.Entry<String, List<Text>> kind : cells.entrySet()) {
            List<DataRowSet> each = "Detail".equals(kind.getKey()) ? rows : Collections.singletonList(null);
            for (DataRowSet row : each) {
                List<String> texts = new ArrayList<>();
                for (Text cell : kind.getValue()) {
                    texts.add("Statistic".equals(kind.getKey()) && bound(cell) ? sum(rows, cell.getBindField()) : text(cell, row));
                }
                out.append(String.join(" | ", texts)).append('\n');
            }
        }
    }

    private static String sum(List<DataRowSet> rows, String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (DataRowSet row : rows) {
            Object v = row.getField(key).getValue();
            if (v instanceof Number || v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
                total = total.add(new BigDecimal(v.toString()));
            }
        }
        return total.stripTrailingZeros().toPlainString();
    }

    /** The text of an element: its bound field's (amounts in words when asked), else its own text. */
    private String text(Text c, DataRowSet row) {
        if (!bound(c)) {
            return c.getViewText() == null ? "" : c.getViewText();
        }
        Field field = row == null ? null : row.getField(c.getBindField());
        String value = field == null ? "" : field.toString();
        String upper = c.getUppercaseType() == null ? null : c.getUppercaseType().getType();
        boolean show = Boolean.TRUE.equals(c.getShowCurrencySymbol());
        if ("ZhUpper".equals(upper) && !value.isEmpty()) {
            value = ((I18nService) provider("provider.I18nServiceProvider")).amountConvertZhUppercase(show, c.getCurrencyCode(),
                    c.getCurrencyCode(), value);
        } else if ("EnUpper".equals(upper) && !value.isEmpty()) {
            value = ((I18nService) provider("provider.I18nServiceProvider")).amountConvertEnUppercase(show, c.getCurrencyCode(), value);
        }
        return value;
    }

    private static boolean bound(BaseDsControl c) {
        return c.getBindField() != null && !c.getBindField().isEmpty() && c.getDataSource() != null
                && !"Sys".equals(c.getDsType()) && !"Formula".equals(c.getDsType());
    }

    /** The module's client provider of a cloud printer (its id), for the printer under its client service; else null. */
    private static IClientService client(String printerId) {
        Object printer = printerId == null || !printerId.matches("\\d+") ? null
                : call(MODULE + "util.PrintClientUtil", null, "getCloudPrinter", Long.parseLong(printerId));
        return printer == null ? null : (IClientService) call(MODULE + "provider.ClientServiceProvider", null, null,
                call(null, printer, "getServiceN"), call(null, printer, "getPrinterName"));
    }

    /** A provider of the print module: its getProvider(). */
    private static Object provider(String name) {
        return call(MODULE + name, null, "getProvider");
    }

    /** Calls a method of the module by reflection (a class name and no method: its new instance of these arguments); its own exceptions pass as they are. */
    private static Object call(String cls, Object target, String method, Object... args) {
        try {
            Class<?> type = target != null ? target.getClass() : Class.forName(cls, true, Thread.currentThread().getContextClassLoader());
            if (method == null) {
                for (java.lang.reflect.Constructor<?> c : type.getConstructors()) {
                    if (c.getParameterCount() == args.length) {
                        return c.newInstance(args);
                    }
                }
            }
            for (java.lang.reflect.Method m : type.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(target, args);
                }
            }
            throw new PrintException("5", "no method " + method + " of " + type.getName());
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new PrintException("5", e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new PrintException("5", "print module not available: " + e);
        }
    }

    /** The user's formats as the engine uses them. */
    private static final class UserFormats implements IUserService {

        @Override
        public String getDateFormat() {
            return "yyyy-MM-dd";
        }

        @Override
        public Map<String, String> getTimeFormat() {
            return Map.of("timeFormat", "HH:mm:ss");
        }
    }
}
