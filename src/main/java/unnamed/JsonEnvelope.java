/*
 * Holds a header object and an items array, each passed to yC0.i with its parameter name at
 * construction. toString writes them out as one JSON array text whose first element is the header.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonEnvelope {
    private final JSONObject header;
    private final JSONArray items;

    public JsonEnvelope(JSONObject header, JSONArray items) {
        yC0.i(header, "header");
        yC0.i(items, "items");
        this.header = header;
        this.items = items;
    }

    /**
     * Writes the header as the first element of the items array.
     */
    @Override
    public String toString() {
        String headerText = String.valueOf(header);
        String itemsText = items.toString();
        yC0.h(itemsText, "toString(...)");
        // Drops the array's opening bracket and splices the header in. For example, items [1,2]
        // become "1,2]", giving [header,1,2]; empty items give "]", so no comma is added and the
        // result is [header].
        String rest = itemsText.substring(1);
        yC0.h(rest, "substring(...)");
        return "[" + headerText + (items.length() == 0 ? "" : ",") + rest;
    }
}
