/*
 * Seeds a fake server with one state, one district and two blood banks, one holding stock and one
 * holding none. It then drives the stock search screen. A search with nothing chosen is refused;
 * then the state, district and group are chosen. The intent the search starts is used to build the
 * result list, which must show only the bank with units.
 */
package apps.driefcase.com.blood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.bloodbank.BloodStockAvailabilityActivity;
import apps.driefcase.com.bloodbank.BloodStockAvailabilityListActivity;
import apps.driefcase.com.services.ServicesTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Blood stock: search by state, district, group and component, then the list of centres. */
public class BloodStockTest extends ServicesTest {

    @Test
    public void searchShowsCentresWithStock() throws Exception {
        signIn("9876543210");
        JsonObject state = new JsonObject();
        state.addProperty("stateName", "Maharashtra");
        state.addProperty("stateCode", "27");
        server.store().put("states", state);
        JsonObject district = new JsonObject();
        district.addProperty("stateCode", "27");
        district.addProperty("districtName", "Pune");
        district.addProperty("districtCode", "521");
        server.store().put("districts", district);
        putBank("Sassoon Blood Bank", 12);
        putBank("Ruby Hall Blood Centre", 0);

        BloodStockAvailabilityActivity search = Robolectric.buildActivity(BloodStockAvailabilityActivity.class).setup().get();
        Spinner states = search.findViewById(R.id.stateSpinner);
        Spinner districts = search.findViewById(R.id.districtSpinner);
        Spinner groups = search.findViewById(R.id.bloodGroupSpinner);
        Spinner components = search.findViewById(R.id.bloodComponentSpinner);
        // The components come in their own answer and pick their own entry: a search before it goes out without one.
        assertTrue(idleUntil(() -> states.getCount() == 2 && groups.getCount() > 1 && components.getCount() > 1));
        // Every spinner is still on position 0, so the search is refused for want of a state.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(search.getString(R.string.please_select_state), ShadowToast.getTextOfLatestToast());
        // As a user's pick: the state listener fires once (setSelection(int) under Robolectric fires it twice: two
        // district requests, and a late second answer resets the chosen district).
        states.setSelection(1, false);
        // A count of 2, position 0 plus the seeded district, means the answer for the chosen state
        // has arrived.
        assertTrue(idleUntil(() -> districts.getCount() == 2));
        districts.setSelection(1);
        groups.setSelection(7);
        idleUntil(() -> true);
        search.findViewById(R.id.btnSearch).performClick();
        // The app asks for the result 6 s after the search is accepted.
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent list = awaitStarted(search, BloodStockAvailabilityListActivity.class);
        // The failure message carries the server's request log to show what the app asked for.
        assertNotNull("server saw " + server.requests(), list);
        BloodStockAvailabilityListActivity results = Robolectric.buildActivity(BloodStockAvailabilityListActivity.class, list).setup().get();
        RecyclerView rows = results.findViewById(R.id.rvBloodBankList);
        // One row, not two: the bank stored with 0 units is left out of the list.
        assertTrue(idleUntil(() -> rows.getChildCount() == 1));
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tvBloodCenterName)).getText().toString().contains("Sassoon"));
    }

    /**
     * Stores a bank under the seeded state code 27 and district code 521, with a single stock
     * entry of bloodGroupId 7, bloodTypeId 1 and the given units. A count of 0 makes a bank that
     * the list is expected to leave out.
     */
    private void putBank(String name, int units) {
        JsonObject bank = new JsonObject();
        bank.addProperty("name", name);
        bank.addProperty("address", "Pune");
        bank.addProperty("gps", "18.52,73.85");
        bank.addProperty("phone", "02026128000");
        bank.addProperty("email", "bank@example.org");
        bank.addProperty("stateCode", "27");
        bank.addProperty("districtCode", "521");
        JsonArray stock = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("bloodGroupId", "7");
        entry.addProperty("bloodTypeId", "1");
        entry.addProperty("count", units);
        stock.add(entry);
        bank.add("stock", stock);
        server.store().put("blood_banks", bank);
    }
}
