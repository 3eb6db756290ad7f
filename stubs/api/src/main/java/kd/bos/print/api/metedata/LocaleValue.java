/*
 * Stand-in (print engine): a template property that may differ per language - a map from language code
 * ("zh_CN", "en_US", ...) to the value in that language. new LocaleValue(v) holds v for the current
 * language (setting "lang", default zh_CN). getLocaleValue() gives the current language's value, else
 * the default value: the zh_CN value if there is one, else the first value put. In JSON it is an
 * object of language codes; fastjson reads it back through FastjsonReader, registered with fastjson's
 * global parser config when this class is initialised (fastjson's own map reader expects two type
 * arguments).
 */
package kd.bos.print.api.metedata;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.spi.Module;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.Settings;

public class LocaleValue<T> extends LinkedHashMap<String, T> {

    private static final long serialVersionUID = 1L;

    static final String DEFAULT_LANG = "zh_CN";

    static {
        ParserConfig.getGlobalInstance().register(new FastjsonReader());
    }

    public LocaleValue() {
    }

    public LocaleValue(T value) {
        put(currentLang(), value);
    }

    public T getLocaleValue() {
        T value = get(currentLang());
        return value != null ? value : getDefaultValue();
    }

    public T getDefaultValue() {
        T value = get(DEFAULT_LANG);
        if (value != null) {
            return value;
        }
        for (T v : values()) {
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static String currentLang() {
        return Settings.get("lang", DEFAULT_LANG);
    }

    /** Reads a LocaleValue for fastjson, converting the values to the declared value type. */
    static final class FastjsonReader implements Module, ObjectDeserializer {

        @Override
        public ObjectDeserializer createDeserializer(ParserConfig config, Class type) {
            return type != null && LocaleValue.class.isAssignableFrom(type) ? this : null;
        }

        @Override
        public ObjectSerializer createSerializer(SerializeConfig config, Class type) {
            return null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <V> V deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            if (parser.getLexer().token() == JSONToken.NULL) {
                parser.getLexer().nextToken(JSONToken.COMMA);
                return null;
            }
            Map<String, Object> map = parser.parseObject();
            if (map == null) {
                return null;
            }
            Type valueType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            LocaleValue<Object> localeValue = new LocaleValue<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value != null && valueType != Object.class) {
                    value = TypeUtils.cast(value, valueType, parser.getConfig());
                }
                localeValue.put(entry.getKey(), value);
            }
            return (V) localeValue;
        }

        @Override
        public int getFastMatchToken() {
            return JSONToken.LBRACE;
        }
    }
}
