/* Stand-in (host platform): the options of an entity operation (the stand-in's operations take none). */
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
