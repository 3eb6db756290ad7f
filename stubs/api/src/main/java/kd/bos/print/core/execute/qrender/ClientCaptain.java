/*
 * Stand-in (print engine): the engine's side of printing on a print client (it hands CJob parts to an
 * IClientService); the project only names it, for its log.
 */
package kd.bos.print.core.execute.qrender;

public class ClientCaptain {
}
