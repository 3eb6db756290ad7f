/*
 * Sends a message to one print client service through the platform's print client channel,
 * addressed by the current request's account.
 */
package kd.bos.print.service.util;

import kd.bos.context.RequestContext;
import kd.bos.mservice.print.PrintClientChannel;

/**
 * 打印客户端消息：通过平台的消息通道，把打印指令发送到当前账套的打印客户端服务
 */
public class PrintClientMsgUtil {

    public static void sendMsgToClient(String serviceNumber, String msg) {
        PrintClientChannel.send(RequestContext.get().getAccountId(), serviceNumber, msg);
    }
}
