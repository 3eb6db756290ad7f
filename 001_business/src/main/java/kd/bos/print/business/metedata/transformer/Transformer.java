/*
 * Abstract converter from a source S into a target R: transform reads s, writes the converted
 * content into r, and returns a MetaUpdateResult describing how well the conversion went.
 */
package kd.bos.print.business.metedata.transformer;

import kd.bos.print.business.metedata.bean.MetaUpdateResult;

public abstract class Transformer<S, R> {

    protected Transformer() {

    }

    /**
     * @param newTplId
     *            新模板id
     *
     * @param s
     *            src源数据
     *
     * @param r
     *            转换后新数据回写到r中
     *
     */
    public abstract MetaUpdateResult transform(String newTplId,
                                       S s,
                                       R r);

}
