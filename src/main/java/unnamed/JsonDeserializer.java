/*
 * Single-method contract that builds an object for a reflective Type from an SF0 value and a QF0
 * context.
 */
package unnamed;

import java.lang.reflect.Type;

public interface JsonDeserializer {
    Object deserialize(
            SF0 json,
            Type type,
            QF0 context
    );
}
