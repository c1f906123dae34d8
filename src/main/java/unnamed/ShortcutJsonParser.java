/*
 * Reads the fields of one JSON object into a ShortcutSpec, mapping short keys to its name, size,
 * edge, offset and type.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;

abstract class ShortcutJsonParser {

    /**
     * Reads until hasNext turns false, so the caller must open the object before calling and close
     * it afterwards. A key that is absent leaves its field null in the result.
     */
    static ShortcutSpec parse(JsonReader reader, ResourceTable resourceTable) throws IOException {
        String name = null;
        ShortcutSpec.Type type = null;
        FloatProperty size = null, edge = null, offset = null;
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm": name = reader.nextString(); break;
                case "s": size = PropertyParser.parseFloatProperty(reader, resourceTable, false); break;
                case "e": edge = PropertyParser.parseFloatProperty(reader, resourceTable, false); break;
                case "o": offset = PropertyParser.parseFloatProperty(reader, resourceTable, false); break;
                // The integer id is converted by ShortcutSpec.Type.forId.
                case "m": type = ShortcutSpec.Type.forId(reader.nextInt()); break;
                // Unknown keys are skipped so the reader stays aligned on the next name.
                default: reader.skipValue(); break;
            }
        }
        return new ShortcutSpec(name, type, size, edge, offset);
    }
}
