/*
 * Keeps a two-way map between integer codes and glyph names, filled by subclasses through
 * register; getName falls back to ".notdef" for unknown codes, and getCodeToName exposes a
 * read-only view.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class GlyphNames {
    protected Map codeToName = new HashMap(250);
    protected Map nameToCode = new HashMap(250);

    protected void register(int code, String name) {
        codeToName.put(code, name);
        nameToCode.put(name, code);
    }

    public Map getCodeToName() {
        return Collections.unmodifiableMap(codeToName);
    }

    public String getName(int code) {
        String glyphName = (String) codeToName.get(code);
        if (glyphName == null) return ".notdef"; // undefined
        else return glyphName;
    }

}
