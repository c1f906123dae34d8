/*
 * Parses a preferences map protocol buffer from a stream through the singleton Companion and turns
 * proto parse failures into PreferencesCorruptedException, keeping the cause.
 */
package unnamed;

import java.io.InputStream;

public abstract class PreferencesProtoParser {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        /**
         * The marker argument is ignored, and this constructor only delegates to the private
         * no-argument one so the static field can be built.
         */
        public Companion(FV marker) {
            this();
        }

        public final PreferenceMapProto parse(InputStream input) throws PreferencesCorruptedException {
            yC0.i(input, "input");
            try {
                PreferenceMapProto preferenceMap = PreferenceMapProto.parseFrom(input);
                yC0.h(preferenceMap, "{\n                PreferencesProto.PreferenceMap.parseFrom(input)\n            }");
                return preferenceMap;
            } catch (InvalidProtoException e) {
                throw new PreferencesCorruptedException("Unable to parse preferences proto.", e);
            }
        }

        private Companion() {
        }
    }
}
