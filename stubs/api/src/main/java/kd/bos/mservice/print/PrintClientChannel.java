/*
 * Stand-in (host platform): the message channel to the print clients connected to the platform. A
 * message for a client (by account and client service number) is recorded as one line that the
 * runner prints: "to print client <account>/<service number>: <message>".
 */
package kd.bos.mservice.print;

import kd.bos.mvc.SessionManager;

public class PrintClientChannel {

    public static void send(String accountId, String serviceNumber, String message) {
        SessionManager.getCurrent().record("to print client " + accountId + "/" + serviceNumber + ": " + message);
    }
}
