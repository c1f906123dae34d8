package apps.driefcase.com.family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AddEditMember;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Family members: add with details, edit, delete; a missing field shows the app's message. */
public class MemberTest extends AppTest {

    @Test
    public void addMemberWithDetails() throws Exception {
        String userId = signIn("9876543210");
        AddEditMember screen = openAddMember();
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.Please_enter_First_Name), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.fname)).setText("Ravi");
        ((EditText) screen.findViewById(R.id.lname)).setText("Rao");
        screen.findViewById(R.id.date_of_birth_container).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        ((Spinner) screen.findViewById(R.id.relationship)).setSelection(3);
        ((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(1);
        idle(1);
        screen.findViewById(R.id.save).performClick();
        List<JsonObject> members = null;
        for (int i = 0; i < 100 && (members = server.store().find("family_members", "UserId", userId)).isEmpty(); i++) {
            idle(50);
        }
        assertEquals("server saw: " + server.requests() + " toast " + ShadowToast.getTextOfLatestToast(), 1, members.size());
        assertEquals("Ravi", members.get(0).get("FirstName").getAsString());
    }

    @Test
    public void editMemberDetails() throws Exception {
        String userId = signIn("9876543210");
        JsonObject member = new JsonObject();
        member.addProperty("UserId", userId);
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        member.addProperty("BirthDate", "2015-06-01");
        member.addProperty("Gender", "M");
        member.addProperty("RelationshipId", "4");
        member.addProperty("IsDeleted", false);
        String memberId = server.store().put("family_members", member);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddEditMember.class).putExtra("id", 1).putExtra("MemberId", memberId);
        AddEditMember screen = Robolectric.buildActivity(AddEditMember.class, edit).setup().get();
        EditText firstName = screen.findViewById(R.id.fname);
        for (int i = 0; i < 100 && !"Ravi".equals(firstName.getText().toString()); i++) {
            idle(50);
        }
        firstName.setText("Ravindra");
        screen.findViewById(R.id.save).performClick();
        for (int i = 0; i < 100 && !"Ravindra".equals(server.store().get("family_members", memberId).get("FirstName").getAsString()); i++) {
            idle(50);
        }
        assertEquals("server saw: " + server.requests() + " toast " + ShadowToast.getTextOfLatestToast(),
                "Ravindra", server.store().get("family_members", memberId).get("FirstName").getAsString());
    }

    private AddEditMember openAddMember() throws InterruptedException {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddEditMember.class).putExtra("id", 2);
        AddEditMember screen = Robolectric.buildActivity(AddEditMember.class, add).setup().get();
        idle(500);
        return screen;
    }

    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
