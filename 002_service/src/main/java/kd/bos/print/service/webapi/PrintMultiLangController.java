/*
 * Serves the print-template multi-language web API under /kdprint/lang. Each endpoint hands its
 * work to one PrintMultiLangService and wraps the result in a CustomApiResult. Failures are logged
 * and returned as code "702", except in queryTplIds, which answers an error with a successful
 * empty map. applyMultiLangData takes its payload as gzip-compressed JSON and rebuilds a
 * PrintMultiLangData from it before applying it.
 */
package kd.bos.print.service.webapi;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.param.PrintDeployFile;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.print.service.webapi.service.PrintMultiLangService;
import kd.bos.service.metadata.util.GzipUtils;

/**
 * 打印模板多语言服务API
 */
@ApiController(value = "bos", desc = "打印模板多语言服务API")
@ApiMapping("/kdprint/lang")
public class PrintMultiLangController {
    private static final Log log = LogFactory.getLog(PrintMultiLangController.class);
    private final PrintMultiLangService service = new PrintMultiLangService();

    /**
     * create the multi lang tpl map
     * @param appId app id
     * @return multi lang tpl ids
     */
    @ApiPostMapping("/queryTplIds")
    public CustomApiResult<Map<String, List<PrintTplInfo>>> queryTplIds(@ApiParam("应用ID") String appId) {
        try {
            // The result maps each form id to the template entries found for the given app id.
            Map<String, List<PrintTplInfo>> formId2TplIdMap = service.queryTplIds(appId);
            return CustomApiResult.success(formId2TplIdMap);
        } catch (Exception e) {
            log.error(e);
            // An error gives the same result as finding no templates, so the only trace of the
            // failure is the log entry.
            return CustomApiResult.success(Collections.emptyMap());
        }
    }


    /**
     * load multi lang data
     * @param param print multi lang param
     * @return the multi lang data
     */
    @ApiPostMapping("/loadMultiLangData")
    public CustomApiResult<PrintMultiLangData> loadMultiLangData(@Valid @ApiRequestBody(value = "打印多语言参数", required = true) PrintMultiLangParam param) {
        try {
            PrintMultiLangData langData = service.loadMultiLangData(param);
            return CustomApiResult.success(langData);
        } catch (Exception e) {
            log.error(e);
            return CustomApiResult.fail("702", e.getMessage());
        }
    }

    /**
     * apply multi lang data
     * @param gzipData gzip compressed multi lang json
     */
    @ApiPostMapping("/applyMultiLangData")
    public CustomApiResult<String> applyMultiLangData(@ApiParam(value = "Gzip多语言数据", required = true) String gzipData) {
        try {
            // The payload is decompressed as UTF-8 text and then deserialized from JSON. A failure
            // in decompression, parsing or applying all end in the same "702" result.
            PrintMultiLangData param = SerializationUtils.fromJsonString(GzipUtils.uncompress(gzipData, "utf-8"), PrintMultiLangData.class);
            service.applyMultiLangData(param);
        } catch (Exception e) {
            log.error(e);
            return CustomApiResult.fail("702", e.getMessage());
        }
        // This is reached only when both deserializing and applying completed without an
        // exception.
        return CustomApiResult.success("success");
    }

    /**
     * 构建多语言文件
     * @param param param
     * @return file list
     */
    @ApiPostMapping("/buildMultiLangFile")
    public CustomApiResult<List<PrintDeployFile>> buildMultiLangFile(@Valid @ApiRequestBody(value = "打印多语言参数", required = true) PrintMultiLangParam param) {
        try {
            // The service builds the list of deploy files from the same parameter type that
            // loadMultiLangData uses.
            List<PrintDeployFile> deployFiles = service.getMultiLangFile(param);
            return CustomApiResult.success(deployFiles);
        } catch (Exception e) {
            log.error(e);
            return CustomApiResult.fail("702", e.getMessage());
        }
    }


}
