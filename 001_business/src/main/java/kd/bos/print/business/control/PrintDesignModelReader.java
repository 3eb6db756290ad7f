/*
 * Builds the whole designer model from /PrintDesignModel.xml, with one entry per root child keyed
 * by its tag name. A child with a Reader attribute is passed to the reader registered under that
 * name in the constructor: a PrintControlReader given the facades from PrtFacadeFactory, or a
 * TabLayoutReader. Other children go through elementToObject with modelType PrintDesignModel. The
 * result is the Map that PrintControlUtils serializes.
 */
package kd.bos.print.business.control;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.facade.IPrintControlModelFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;

import org.dom4j.Document;
import org.dom4j.Element;

public class PrintDesignModelReader extends BaseModelReader {
    /**
     * Keys are the Reader attribute values used in the XML; only these two are registered.
     */
    private Map<String, BaseModelReader> readerMap = new HashMap<>();

    public PrintDesignModelReader() {
        List<IPrintControlModelFacade> controlModelFacades = PrtFacadeFactory.getControlModelFacades();

        PrintControlReader controlReader = new PrintControlReader();
        controlReader.setControlModelFacades(controlModelFacades);
        readerMap.put("PrintControlReader", controlReader);
        readerMap.put("TabLayoutReader", new TabLayoutReader());
    }

    public Map read() throws Exception {
        return this.read("/PrintDesignModel.xml", "PrintDesignModel");
    }

    private Map read(String path, String modelType) throws Exception {
        // Root children that share a tag name overwrite each other here, and the last one wins.
        Map meta = new HashMap();
        try (InputStream inputStream = this.getClass().getResourceAsStream(path)) {
            Document document = getDocument(inputStream);
            Element rootElement = document.getRootElement();
            Iterator<Element> iterator = rootElement.elementIterator();
            while (iterator.hasNext()) {
                Element element = iterator.next();
                String readerKey = element.attributeValue("Reader");
                //自定义Reader
                if (StringUtils.isNotBlank(readerKey)) {
                    BaseModelReader reader = readerMap.get(readerKey);
                    // The reader receives the element itself and returns whatever structure it
                    // builds, e.g. the category list from PrintControlReader.
                    Object readObj = reader.read(element);
                    meta.put(element.getName(), readObj);
                } else {
                    //通用读取
                    meta.put(element.getName(), elementToObject(element, modelType));
                }
            }

        }
        return meta;
    }
}
