/* Stand-in (host platform): an operation on a form or list (any type without a class of its own). */
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
}
