/*
 * Two-way map between integer ids and names, with a factory that returns a shared instance for
 * each of four er platform values. Subclasses fill it through addName, which keeps the first id
 * seen for a name, or setName, which replaces existing mappings.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class GlyphNameTable implements jr {
    protected final Map namesById = new HashMap(250);
    protected final Map idsByName = new HashMap(250);

    /**
     * Returns null for any other platform, including null.
     */
    public static GlyphNameTable forPlatform(er platform) {
        if (er.A9.equals(platform)) {
            return dL1.d;
        }
        if (er.db.equals(platform)) {
            return Yb2.d;
        }
        if (er.M6.equals(platform)) {
            return jT0.d;
        }
        if (er.L6.equals(platform)) {
            return gT0.d;
        }
        return null;
    }

    public Map getIdsByName() {
        return Collections.unmodifiableMap(this.idsByName);
    }

    public Map getNamesById() {
        return Collections.unmodifiableMap(this.namesById);
    }

    public boolean hasName(String name) {
        return this.idsByName.containsKey(name);
    }

    /**
     * Unknown ids give ".notdef" rather than null.
     */
    public String getName(int id) {
        String result = (String) this.namesById.get(Integer.valueOf(id));
        return result != null ? result : ".notdef";
    }

    /**
     * For a repeated name, the reverse map keeps the first id, e.g. addName(3, "a") then
     * addName(7, "a") leaves "a" mapped to 3.
     */
    protected void addName(int id, String name) {
        this.namesById.put(Integer.valueOf(id), name);
        if (!this.idsByName.containsKey(name)) {
            this.idsByName.put(name, Integer.valueOf(id));
        }
    }

    /**
     * Removes the old name's reverse entry only if it pointed to this id, then makes name resolve
     * to id even if another id held it.
     */
    protected void setName(int id, String name) {
        String previous = (String) this.namesById.get(Integer.valueOf(id));
        if (previous != null) {
            Integer code = (Integer) this.idsByName.get(previous);
            if (code != null && code.intValue() == id) {
                this.idsByName.remove(previous);
            }
        }
        this.idsByName.put(name, Integer.valueOf(id));
        this.namesById.put(Integer.valueOf(id), name);
    }

    public abstract String getTableName();
}
