/* Stand-in (host platform): one error of an operation: the entity's key and the message. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
