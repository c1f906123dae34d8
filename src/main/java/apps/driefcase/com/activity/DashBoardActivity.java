/*
 * Builds a dashboard screen. On creation it registers itself as the application's host context and
 * applies the app font across the layout. It then fills a list of media items with four titles and
 * binds an image pager to four drawable resources through ImagePagerAdapter.
 */
package apps.driefcase.com.activity;

import unnamed.AppConstants;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.Model_MediaItem;

import java.util.ArrayList;

import adapters.ImagePagerAdapter;

public class DashBoardActivity extends Activity {

    ViewPager viewPager;

    /**
     * Filled by loadMediaItems, which only appends, so each call adds another four items to
     * whatever the list already holds.
     */
    ArrayList<Model_MediaItem> mediaItems = new ArrayList<>();
    private ViewGroup parentLayout;

    ImagePagerAdapter pagerAdapter;

    /**
     * Creates one Model_MediaItem per array entry, sets only its title, and appends the items in
     * array order.
     */
    public void loadMediaItems() {
        String abhaAddresses[] = new String[]{
                "Alex Doe",
                "Sam Doe",
                "Kim Doe",
                "Pat Doe"
        };
        for (int i = 0; i < abhaAddresses.length; i++) {
            Model_MediaItem object = new Model_MediaItem();
            object.setTitle(abhaAddresses[i]);
            mediaItems.add(object);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashborad_activity);
        // Runs on every creation, so the application's host context follows the most recently
        // created activity that makes this call.
        DriefCaseApplication.setHostContext(this);
        parentLayout = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentLayout);
        loadMediaItems();

        viewPager = findViewById(R.id.myViewPager);
        // Holds four entries, all pointing at the same drawable, and is handed to the pager
        // adapter together with this activity.
        int[] imgRes = {R.drawable.image_1, R.drawable.image_1, R.drawable.image_1, R.drawable.image_1};

        pagerAdapter = new ImagePagerAdapter(this, imgRes);
        viewPager.setAdapter(pagerAdapter);

        RecyclerView recyclerView = findViewById(R.id.rv_FamilyMember);

    }
}
