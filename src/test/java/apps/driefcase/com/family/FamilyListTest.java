package apps.driefcase.com.family;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.home.HomeBase;

import com.google.gson.JsonObject;

import org.junit.Test;

import unnamed.MemberListFragment;

/** "My family" in the menu lists the account holder and the members kept on the server. */
public class FamilyListTest extends HomeBase {

    @Test
    public void menuListsFamilyMembers() throws Exception {
        addMenu("myfamily", "My family", 1);
        addMenu("settings", "Settings", 2); // the menu never shows its last item
        AppNavigationActivity home = openHome();
        JsonObject member = new JsonObject();
        member.addProperty("UserId", DriefCaseApplication.getAppUserId());
        member.addProperty("FirstName", "Ravi");
        member.addProperty("LastName", "Rao");
        member.addProperty("BirthDate", "2015-06-01");
        member.addProperty("IsDeleted", false);
        server.store().put("family_members", member);

        tapMenu(home, "My family");
        assertTrue(shown(home) instanceof MemberListFragment);
        RecyclerView list = shown(home).getView().findViewById(R.id.rvMemberList);
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
            return list.getChildCount() == 2
                    && ((TextView) list.getChildAt(1).findViewById(R.id.tvMemberName)).getText().toString().startsWith("Ravi");
        });
    }
}
