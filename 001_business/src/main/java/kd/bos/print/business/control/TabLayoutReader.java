/*
 * Reads each child element of a tab layout element, in document order, into an object using the
 * inherited elementToObject with the "PrintDesignModel" type, and returns them as a list.
 */
package kd.bos.print.business.control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

public class TabLayoutReader extends BaseModelReader {

    @Override
    protected Object read(Element element) throws Exception {
        List<Object> tabLayouts = new ArrayList<>();
        Iterator<Element> iterator = element.elementIterator();
        while (iterator.hasNext()) {
            Element layoutEl = iterator.next();
            Object tabLayout = elementToObject(layoutEl, "PrintDesignModel");
            tabLayouts.add(tabLayout);
        }
        return tabLayouts;
    }
}
