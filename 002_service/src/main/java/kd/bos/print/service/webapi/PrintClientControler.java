/*
 * Serves the print client's web API under /kdprint/client: a session heartbeat, downloads of print
 * resources, adding, deleting and querying printers, and querying print tasks. Every endpoint
 * except the heartbeat hands its work to one shared PrintClientService or to a resource provider.
 * It wraps the outcome in a CustomApiResult. Those endpoints catch any exception, log it and
 * return a failure with code "702" and the exception's message, so errors never reach the caller
 * as exceptions. downloadRc picks its source from the type parameter: fonts come from the service
 * with an attachment fallback, templates from the temp file cache, and everything else from the
 * attachment image provider.
 */
package kd.bos.print.service.webapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.print.service.provider.AttachmentServiceProvider;
import kd.bos.print.service.util.PrintClientUtil;
import kd.bos.print.service.webapi.service.PrintClientService;

/**
 *  打印客户端服务API
 */
@ApiController(value = "bos", desc = "打印客户端服务API")
@ApiMapping("/kdprint/client")
public class PrintClientControler {
    private Log log = LogFactory.getLog(PrintClientControler.class);
    /**
     * One service instance is created per controller object and is shared by every request that
     * object handles.
     */
    private PrintClientService clientService = new PrintClientService();

    /**
     * 访问服务
     *
     * @param serviceNumber 服务编码
     * @return 访问结果
     */
    @ApiGetMapping(value = "/touchServer", desc = "客户端访问服务")
    public CustomApiResult<String> touchServer(@NotNull @ApiParam(value = "服务编码", required = true) String serviceNumber) {
        // The heartbeat is keyed by the caller's global session id from the current request
        // context together with the given service number.
        String globalSessionId = RequestContext.get().getGlobalSessionId();
        PrintClientUtil.doHeartBeat(globalSessionId, serviceNumber);
        return CustomApiResult.success("success");
    }

    /**
     * 下载打印文件资源
     *
     * @param rcKey 资源文件标识
     * @return 打印资源
     */
    @ApiGetMapping(value = "/downloadRc", desc = "下载打印文件资源")
    public CustomApiResult<OpenApiFile> downloadRc(@ApiParam(value = "资源文件标识", required = true) String rcKey, @ApiParam("资源文件类型") String type) {
        try {
            // Comparing on the literal keeps a missing type from throwing; a null or unknown type
            // falls through to the image branch.
            if ("font".equals(type)) {
                //字体数据为空时从附件服务读取
                Map<String, Object> fontInfo = clientService.getFontInfo(rcKey);
                // Stored font bytes may be absent, and then they are read from the attachment
                // service at the stored url. String.valueOf turns a missing url or fileName into
                // the text "null" rather than null.
                Object data = fontInfo.get("data");
                String url = String.valueOf(fontInfo.get("url"));
                String fileName = String.valueOf(fontInfo.get("fileName"));
                if (data == null) {
                    // The whole attachment stream is buffered into memory in 1024-byte chunks
                    // before it is returned.
                    InputStream is = FileServiceFactory.getAttachmentFileService().getInputStream(url);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    StreamUtil.copy(is, os, 1024);
                    data = os.toByteArray();
                    is.close();
                    os.close();
                }
                // The cast requires that any stored font data already be a byte array.
                OpenApiFile result = new OpenApiFile(fileName, "application/octet-stream", true, (byte[]) data);
                return CustomApiResult.success(result);
            } else if ("tpl".equals(type)) {
                //rcKey为Base64编码的临时文件参数，读取后删除临时文件
                rcKey = new String(Base64.getDecoder().decode(rcKey.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                String url = "tempfile/download.do?" + rcKey;
                // Try-with-resources closes the cache stream before the entry is removed below.
                try (InputStream is = tempFileCache.getInputStream(url)) {
                    StreamUtil.copy(is, os, 1024);
                }
                String fileName = String.valueOf("tpl.png");
                OpenApiFile result = new OpenApiFile(fileName, "application/json", true, os.toByteArray());
                // The temp file is removed only after its bytes have been copied out. A later
                // request with the same key asks for an entry that has already been removed.
                tempFileCache.remove(url);
                return CustomApiResult.success(result);
            } else {
                // Any type other than font or tpl lands here, and the key doubles as the file
                // name, so key k is served as k.png.
                byte[] image = AttachmentServiceProvider.getProvider().getImage(rcKey);
                String fileName = rcKey + ".png";
                OpenApiFile result = new OpenApiFile(fileName, "image", true, image);
                return CustomApiResult.success(result);
            }
        } catch (Exception e) {
            log.error(e);
            // Any failure in any branch, including a bad Base64 key or an unreadable stream,
            // becomes a "702" failure result.
            return CustomApiResult.fail("702", e.getMessage());
        }
    }

    /**
     * 添加打印机
     * @param printerParam 参数
     * @return 信息
     */
    @ApiPostMapping(value = "/addPrinter", desc = "添加打印机")
    public CustomApiResult<String> addPrinter(@Valid @ApiRequestBody(value = "打印机参数信息", required = true) ClientPrinterParam printerParam) {
        try {
            // The service reports the outcome as a boolean; false gives a "702" failure with a
            // fixed message rather than an exception.
            boolean success = clientService.addPrinter(printerParam);
            if (success) return CustomApiResult.success("添加成功");
            else return CustomApiResult.fail("702", "添加失败");
        } catch (Exception e) {
            log.error(e);
            return CustomApiResult.fail("702", e.getMessage());
        }
    }

    /**
     * 删除打印机
     * @param printerParam 参数
     * @return 信息
     */
    @ApiPostMapping(value = "/delPrinter", desc = "删除打印机")
    public CustomApiResult<String> delPrinter(@Valid @ApiRequestBody(value = "删除打印机信息", required = true) DelPrinterParam printerParam) {
        try {
            // delPrinter returns nothing, so the call counts as successful whenever it does not
            // throw.
            clientService.delPrinter(printerParam);
            return CustomApiResult.success("删除成功");
        } catch (Exception e) {
            log.error(e);
            return CustomApiResult.fail("702", e.getMessage());
        }
    }

    /**
     * 查询打印机
     * @param serviceNumber 服务编码
     * @return 返回打印机信息
     */
    @ApiPostMapping(value = "/queryPrinter", desc = "查询打印机")
    public CustomApiResult<@ApiResponseBody("返回打印机信息") ClientPrinterParam> queryPrinter(@NotNull @ApiParam(value = "服务编码", required = true) String serviceNumber) {
        try {
            // The printer information for the service number is returned as the service produced
            // it.
            ClientPrinterParam clientPrinterParam = clientService.queryPrinter(serviceNumber);
            return CustomApiResult.success(clientPrinterParam);
        } catch (Exception e) {
            log.error(e);
            return CustomApiResult.fail("702", e.getMessage());
        }
    }

    /**
     * 查询打印任务
     * @param serviceNumber 服务编码
     * @return 返回打印机任务信息
     */
    @ApiPostMapping(value = "/queryTask", desc = "查询打印任务")
    public CustomApiResult<@ApiResponseBody("返回打印机任务信息") ClientPrintTask> queryTask(@NotNull @ApiParam(value = "服务编码", required = true) String serviceNumber) {
        try {
            // The task for the service number is returned as the service produced it.
            ClientPrintTask clientTask = clientService.queryTask(serviceNumber);
            return CustomApiResult.success(clientTask);
        } catch (Exception e) {
            log.error(e);
            return CustomApiResult.fail("702", e.getMessage());
        }
    }
}
