/*
 * Stand-in (print engine): JSON (de)serialization with fastjson. Repeated references are written out
 * in full (no "$ref"), objects read as maps keep their key order, and LocaleValue properties of beans
 * read back as LocaleValue. A null text reads as null.
 */
package kd.bos.print.api.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.print.api.metedata.LocaleValue;

public final class SerializeUtils {

    static {
        try {
            // LocaleValue registers its fastjson reader when initialised
            Class.forName(LocaleValue.class.getName(), true, LocaleValue.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private SerializeUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        return JSON.parseObject(json, clazz, Feature.OrderedField);
    }
}
