/*
 * Helpers for building field descriptors and the encoding failure of an unknown value.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Util {
    /** A map holding the one annotation under its type. */
    public static HashMap protobufMap(Class type, Annotation annotation) {
        HashMap map = new HashMap();
        map.put(type, annotation);
        return map;
    }

    public static Map unmodifiableMap(Map map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }

    public static ProtobufException noEncoderFound(Object value) {
        return new ProtobufException("No encoder for " + value.getClass());
    }
}
