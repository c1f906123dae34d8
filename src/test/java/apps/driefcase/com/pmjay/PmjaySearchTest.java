/*
 * Drives the PM-JAY hospital search under Robolectric against a fake server whose store is seeded
 * with states, districts and hospital records before the search screen is built. Every test signs
 * in first, then, where the screen needs data, seeds the store, builds the search activity and
 * pumps the app with idleUntil until the spinners fill from server calls. Picks are made with
 * setSelection, and each started intent is followed into the list screen and from there into a
 * hospital's details. putHospital writes one facility record under the store's "pmjay_facilities"
 * key, all in state 29 and district 572.
 */
package apps.driefcase.com.pmjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.PMJAYHospitalDetailsActivity;
import apps.driefcase.com.activity.PMJAYHospitalsListActivity;
import apps.driefcase.com.activity.PMJAYSearchHospitalsActivity;
import apps.driefcase.com.model.NameCodeWrapper;
import apps.driefcase.com.services.ServicesTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** PM-JAY: search hospitals by state, district and speciality, then the list and a hospital's details. */
public class PmjaySearchTest extends ServicesTest {

    @Test
    public void searchListAndDetails() throws Exception {
        signIn("9876543210");
        JsonObject state = new JsonObject();
        state.addProperty("stateName", "Karnataka");
        state.addProperty("stateCode", "29");
        server.store().put("states", state);
        JsonObject district = new JsonObject();
        district.addProperty("stateCode", "29");
        district.addProperty("districtName", "Bengaluru Urban");
        district.addProperty("districtCode", "572");
        server.store().put("districts", district);
        putHospital("Victoria Hospital", "Cardiology, General Medicine");
        putHospital("Jayadeva Institute", "Cardiology");
        putHospital("Minto Eye Hospital", "Ophthalmology");

        PMJAYSearchHospitalsActivity search = Robolectric.buildActivity(PMJAYSearchHospitalsActivity.class).setup().get();
        Spinner states = search.findViewById(R.id.stateSpinner);
        Spinner districts = search.findViewById(R.id.districtSpinner);
        Spinner specialities = search.findViewById(R.id.specialitySpinner);
        // One state is seeded yet two entries are expected, so the spinner holds an extra entry at
        // position 0; the click below, made before any pick, must be refused with the select-state
        // toast.
        assertTrue(idleUntil(() -> states.getCount() == 2 && specialities.getCount() > 1));
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(search.getString(R.string.please_select_state), ShadowToast.getTextOfLatestToast());
        states.setSelection(1, false); // fires the listener once, as a user's pick does (see BloodStockTest)
        assertTrue(idleUntil(() -> districts.getCount() == 2));
        districts.setSelection(1);
        // Picks Cardiology by its name, because its position depends on the order the server
        // returns specialities; if several entries matched, the last one would stay selected.
        for (int i = 0; i < specialities.getCount(); i++) {
            if ("Cardiology".equals(((NameCodeWrapper) specialities.getAdapter().getItem(i)).getName())) {
                specialities.setSelection(i);
            }
        }
        // An always-true condition returns at once, so this only lets queued selection callbacks
        // run before the search is clicked.
        idleUntil(() -> true);
        search.findViewById(R.id.btnSearch).performClick();
        // peekNextStartedActivity leaves the intent in place, so awaitStarted can still take it on
        // the next line.
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent found = awaitStarted(search, PMJAYHospitalsListActivity.class);
        // Listing the server's requests in the message shows which call went missing if no list
        // screen was started.
        assertNotNull("server saw " + server.requests(), found);

        PMJAYHospitalsListActivity list = Robolectric.buildActivity(PMJAYHospitalsListActivity.class, found).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvHospitalList);
        // Only two of the three seeded hospitals list Cardiology, so the eye hospital must be
        // filtered out; Victoria comes first because it was seeded first.
        assertTrue(idleUntil(() -> rows.getChildCount() == 2));
        assertEquals("Victoria Hospital", ((TextView) rows.getChildAt(0).findViewById(R.id.tvHospitalName)).getText().toString());
        rows.getChildAt(1).performClick();
        // getNextStartedActivity consumes the intent that the row click started.
        Intent details = shadowOf(list).getNextStartedActivity();
        PMJAYHospitalDetailsActivity hospital = Robolectric.buildActivity(PMJAYHospitalDetailsActivity.class, details).setup().get();
        assertEquals("Jayadeva Institute", ((TextView) hospital.findViewById(R.id.tvHospitalName)).getText().toString());
        // Every seeded hospital has the same phone number, so this checks only that the number is
        // shown, not which hospital it came from.
        assertEquals("080-2222", ((TextView) hospital.findViewById(R.id.tvMobileNumber)).getText().toString());
    }

    @Test
    public void backFromAHospitalListsEachHospitalOnce() throws Exception {
        signIn("9876543210");
        JsonObject state = new JsonObject();
        state.addProperty("stateName", "Karnataka");
        state.addProperty("stateCode", "29");
        server.store().put("states", state);
        // i runs from 1 to 11, giving "Hospital B" to "Hospital L": eleven hospitals, one more
        // than fits on a page of ten.
        for (int i = 1; i <= 11; i++) { // more than the first page of ten
            putHospital("Hospital " + (char) ('A' + i), "General Medicine");
        }

        // No district is seeded here, so the search is made with a state alone.
        PMJAYSearchHospitalsActivity search = Robolectric.buildActivity(PMJAYSearchHospitalsActivity.class).setup().get();
        Spinner states = search.findViewById(R.id.stateSpinner);
        assertTrue(idleUntil(() -> states.getCount() == 2));
        states.setSelection(1, false);
        idleUntil(() -> true);
        search.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent found = awaitStarted(search, PMJAYHospitalsListActivity.class);
        assertNotNull("server saw " + server.requests(), found);

        ActivityController<PMJAYHospitalsListActivity> listScreen = Robolectric.buildActivity(PMJAYHospitalsListActivity.class, found).setup();
        RecyclerView rows = listScreen.get().findViewById(R.id.rvHospitalList);
        // The adapter's count covers every loaded item, whereas the RecyclerView holds children
        // only for the rows it has laid out.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 11));
        rows.getChildAt(0).performClick();
        assertNotNull(shadowOf(listScreen.get()).getNextStartedActivity());
        // This lifecycle sequence is what the list screen goes through when the user comes back
        // from the details screen.
        listScreen.pause().stop().restart().resume(); // back from the hospital's details
        // Ten rounds of a 50 ms sleep plus an idle pass give about half a second for any repeated
        // page request to arrive and be applied.
        for (int i = 0; i < 10; i++) { // time for a page the screen might ask for again
            Thread.sleep(50);
            idleUntil(() -> true);
        }
        // A page fetched again and appended would raise the count above eleven.
        assertEquals(11, rows.getAdapter().getItemCount());
    }

    @Test
    public void pinCodeKeepsSixDigits() throws Exception {
        signIn("9876543210");
        PMJAYSearchHospitalsActivity search = Robolectric.buildActivity(PMJAYSearchHospitalsActivity.class).setup().get();
        EditText pin = search.findViewById(R.id.etPinCode);
        // Seven digits are typed; the field must keep the first six and show the too-long toast.
        pin.setText("5600011");
        assertEquals("560001", pin.getText().toString());
        assertEquals(search.getString(R.string.Pin_code_cannot_be_greater_than_6_digits), ShadowToast.getTextOfLatestToast());
    }

    /** A pin code typed for one district is cleared when the user picks another district. */
    @Test
    public void anotherDistrictClearsThePinCode() throws Exception {
        signIn("9876543210");
        JsonObject state = new JsonObject();
        state.addProperty("stateName", "Karnataka");
        state.addProperty("stateCode", "29");
        server.store().put("states", state);
        // Two districts are seeded, so the district spinner below expects three entries: the two
        // districts and its entry at position 0.
        for (String[] each : new String[][] {{"Bengaluru Urban", "572"}, {"Mysuru", "577"}}) {
            JsonObject district = new JsonObject();
            district.addProperty("stateCode", "29");
            district.addProperty("districtName", each[0]);
            district.addProperty("districtCode", each[1]);
            server.store().put("districts", district);
        }

        PMJAYSearchHospitalsActivity search = Robolectric.buildActivity(PMJAYSearchHospitalsActivity.class).setup().get();
        Spinner states = search.findViewById(R.id.stateSpinner);
        Spinner districts = search.findViewById(R.id.districtSpinner);
        EditText pin = search.findViewById(R.id.etPinCode);
        assertTrue(idleUntil(() -> states.getCount() == 2));
        states.setSelection(1, false);
        assertTrue(idleUntil(() -> districts.getCount() == 3));
        // The first district is picked and a pin code is typed for it; switching to the second
        // district must then empty the field.
        districts.setSelection(1);
        idleUntil(() -> true);
        pin.setText("560001");
        districts.setSelection(2);
        idleUntil(() -> true);
        assertEquals("", pin.getText().toString());
    }

    private void putHospital(String name, String specialities) {
        JsonObject hospital = new JsonObject();
        // The id comes from the name's length, so "Victoria Hospital" gives HOSP17, and names of
        // equal length, such as all eleven "Hospital X" names, share one id.
        hospital.addProperty("facilityId", "HOSP" + name.length());
        hospital.addProperty("facilityName", name);
        hospital.addProperty("facilityType", "Public");
        hospital.addProperty("specialities", specialities);
        hospital.addProperty("address", name + ", Bengaluru");
        hospital.addProperty("phoneNumber", "080-2222");
        hospital.addProperty("email", "desk@example.org");
        hospital.addProperty("establishmentDate", "1900-01-01");
        hospital.addProperty("empaneledDate", "2018-09-23");
        hospital.addProperty("gps", "12.96,77.57");
        hospital.addProperty("stateCode", "29");
        hospital.addProperty("districtCode", "572");
        hospital.addProperty("pincode", "560002");
        server.store().put("pmjay_facilities", hospital);
    }
}
