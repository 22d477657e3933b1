/*
 * Names a field of a message and holds its annotations, keyed by annotation type.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.Map;

public final class ProtoFieldDescriptor {
    public final String name;
    public final Map properties;

    public ProtoFieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    /** The annotation held under the given type, or null when the field has none. */
    public final Annotation getAnnotation(Class type) {
        return (Annotation) properties.get(type);
    }
}
