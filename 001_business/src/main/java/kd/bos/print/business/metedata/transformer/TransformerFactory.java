/*
 * Supplies the transformer that metaUpdate uses; each call returns a new MetaTransformer.
 */
package kd.bos.print.business.metedata.transformer;

public class TransformerFactory {

    /**
     * @return MetaTransformer
     */
    public Transformer newTransformer() throws InstantiationException, IllegalAccessException {
        return new MetaTransformer();
    }
}
