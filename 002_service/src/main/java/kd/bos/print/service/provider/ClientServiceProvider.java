/*
 * Sends print jobs for one client service to the print client as JSON messages, and stores
 * vector-attachment print results under the same service and printer. The constructor fixes the
 * service identifier and reads an optional size threshold from custom system parameters.
 * setPrinter and setCopyNum change the state that execute stamps onto each job before serializing
 * it. A job whose sequence number is past 50, or whose UTF-8 JSON is larger than the threshold, is
 * written to a temporary file and sent as a reference instead.
 */
package kd.bos.print.service.provider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.execute.qrender.CJob;
import kd.bos.print.core.execute.qrender.ClientCaptain;
import kd.bos.print.core.service.IClientService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.util.PrintClientMsgUtil;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.svc.util.print.PrintFileUtil;

import org.apache.commons.lang.StringUtils;

public class ClientServiceProvider implements IClientService {

    private Log log = LogFactory.getLog(ClientCaptain.class);
    private String serviceN;
    private String printer;
    private int copyNum;
    /**
     * The default threshold is 5 * 1024 * 1024 = 5,242,880 bytes. It is compared with the UTF-8
     * byte length of the JSON, not its character count.
     */
    private int maxJobSize = 5 * 1024 * 1024;

    public ClientServiceProvider(String serviceN, String printer) {

        this.serviceN = serviceN;
        this.printer = printer;

        Map<String, String> customParam = SystemParamServiceHelper.loadCustomParameterFromCache(new CustomParam());
        String maxJobSizeStr = customParam.get("ClientCaptain_MaxJobSize");
        // A missing or blank parameter keeps the default. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of the constructor.
        if (StringUtils.isNotBlank(maxJobSizeStr)) {
            maxJobSize = Integer.parseInt(maxJobSizeStr);
        }

    }

    public void setPrinter(String printer) {
        this.printer = printer;
    }

    public void setCopyNum(int copyNum) {
        this.copyNum = copyNum;
    }

    /**
     * 发送打印指令到客户端进行打印
     *
     * @param cJob
     */
    public void execute(CJob cJob) {

        // The printer and copy count overwrite whatever the job already carried; copyNum stays 0
        // unless setCopyNum was called first.
        cJob.setPrinter(printer);
        cJob.setpNum(copyNum);

        // SEQ=0表示当前为第一次执行任务
        if (cJob.getSeq() == 0) {
            log.info("打印客户端发送第一个任务，taskId={},isEnd={}", cJob.getTaskId(), cJob.isEnd());
        } else if (cJob.isEnd()) {
            log.info("打印客户端发送最后一个任务，taskId={},isEnd={}", cJob.getTaskId(), cJob.isEnd());
        }

        /*
         * 任务数据量大时，先覆盖方式写到临时文件，再提供文件的访问文件
         */
        String sendText = SerializationUtils.toJsonString(cJob);
        byte[] sendByte = sendText.getBytes(StandardCharsets.UTF_8);
        // For example, seq 10 with 6,000,000 bytes against the default threshold takes the file
        // path, and seq 51 takes it whatever its size.
        if (cJob.getSeq() > 50 || sendByte.length > maxJobSize) {
            // The task id and sequence are joined with no separator, so task "abc" at seq 51 gives
            // "abc51.tpl".
            String fileName = cJob.getTaskId() + cJob.getSeq() + ".tpl";
            ByteArrayInputStream inputStream = new ByteArrayInputStream(sendByte);

            // 10800=60*60*3
            String tempKey = PrintFileUtil.saveInputStream2TempFile(fileName, inputStream, 10800);
            // The temp-file key is Base64-encoded from its UTF-8 bytes and carried in the job
            // name.
            String rcKey = Base64.getEncoder().encodeToString(tempKey.getBytes(StandardCharsets.UTF_8));

            cJob.setJobName(rcKey);
            cJob.setType("J1");
            // Info is cleared and the job is serialized again, so the text sent holds the
            // reference in jobName rather than the original info.
            cJob.setInfo(null);
            sendText = SerializationUtils.toJsonString(cJob);
        }

        // 将要打印的指令发送到客户端
        PrintClientMsgUtil.sendMsgToClient(serviceN, sendText);

    }

    public int getCopyNum() {

        return copyNum;
    }

    /**
     * 矢量附件打印结果存储
     *
     * @param prtAttach
     */
    @Override
    public void savePrtResult(PrtAttach prtAttach) {

        // The service and printer are overwritten before delegating, so the stored result is
        // tagged with this provider's values.
        prtAttach.setServiceN(serviceN);
        prtAttach.setPrinter(printer);
        AttachmentServiceProvider.getProvider().savePrtResult(prtAttach);
    }
}
