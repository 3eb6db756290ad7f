/*
 * Hands out a new BusiWork on each call; each BusiWork holds its own converter map keyed by
 * string.
 */
package kd.bos.print.business.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.business.metedata.convert.AbstractMetatataConvert;

@Deprecated
public class BusiThreadFactory {

    public static BusiWork get(){
        return new BusiWork();
    }

    public static class BusiWork{

        private Map<String, AbstractMetatataConvert> metaConvertMap;

        /**
         * Creates the map on first access and returns that same instance afterwards, so callers
         * fill it directly.
         */
        public Map<String, AbstractMetatataConvert> getConvertMap() {
            if(metaConvertMap == null){
                metaConvertMap = new HashMap<>(16);
            }
            return metaConvertMap;
        }
    }

}
