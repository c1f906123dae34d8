/*
 * Shows an ordered series of image slides in a ViewPager2, with a row of dots marking the current
 * page, and leaves for AppNavigationActivity when done. onCreate reads the slides stored on
 * DriefCaseApplication, sorts them by their "order" value into slides, and sets slideCount, which
 * SliderAdapter uses as the page count. Each page is a SlideImageFragment built from the slide's
 * img_url. The back button image and the hardware back key go to the home screen, while
 * onBackPressed steps back one slide unless on the first.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppLogger;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import unnamed.SlideImageFragment;

public class MoreAboutDfcSliderActivity extends FragmentActivity {
    private JSONArray slides;
    /**
     * Only its length is read, as the number of dots to draw.
     */
    private int[] dotHighlights;
    private FragmentStateAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private ViewPager2 viewPager;
    /**
     * Stays 0 when no slides were stored, which gives an adapter with no pages.
     */
    private int slideCount;

    /**
     * Rebuilds all the dots on each call: every dot is drawn gray, then the one at
     * selectedPosition turns blue; with no slides no dot exists, so the highlight is skipped.
     */
    private void drawDots(int selectedPosition) {
        int length = this.dotHighlights.length;
        TextView[] dots = new TextView[length];
        this.dotsLayout.removeAllViews();
        for (int i = 0; i < length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25.0f);
            dots[i].setLetterSpacing(0.2f);
            dots[i].setTextColor(getResources().getColor(R.color.darker_gray));
            this.dotsLayout.addView(dots[i]);
        }
        if (length > 0) {
            dots[selectedPosition].setTextColor(getResources().getColor(R.color.theme_blue));
        }
    }

    /**
     * Both branches build the same intent, so the home screen always gets DontShowReview and
     * hideMoreAboutDfc set to true, and this activity finishes.
     */
    private void navigateToHome(View view) {
        Intent intent = new Intent(this, AppNavigationActivity.class);
        if (DriefCaseApplication.useAppNavigation()) {
            intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
        }
        intent.putExtra("DontShowReview", true);
        intent.putExtra("hideMoreAboutDfc", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // On the first slide back behaves as normal; on any later slide it moves one slide back.
        if (this.viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_about_dfc_slides);
        this.viewPager = findViewById(R.id.view_pager);
        this.dotsLayout = findViewById(R.id.layoutDots);
        ((ImageView) findViewById(R.id.backBtn)).setOnClickListener(view -> navigateToHome(view));
        ViewPager2.OnPageChangeCallback pageChangedCb = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                drawDots(position);
            }
        };
        JSONArray storedSlides = DriefCaseApplication.getMoreAboutDfcSlides();
        // With nothing stored the activity goes home and finishes; the adapter below is still set,
        // with zero pages.
        if (storedSlides == null) {
            Intent intent = new Intent(this, AppNavigationActivity.class);
            if (DriefCaseApplication.useAppNavigation()) {
                intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
            }
            intent.putExtra("DontShowReview", true);
            intent.putExtra("hideMoreAboutDfc", true);
            startActivity(intent);
            finish();
        } else {
            this.slides = new JSONArray();
            ArrayList sortedSlides = new ArrayList();
            try {
                // If a slide cannot be read, the loop stops, the error is logged, and only the
                // slides read so far are kept, unsorted.
                for (int i = 0; i < storedSlides.length(); i++) {
                    sortedSlides.add(storedSlides.getJSONObject(i));
                }
                // Slides are shown in the order given by their "order" value
                Collections.sort(sortedSlides, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject first, JSONObject second) {
                        try {
                            // Slides with order 3, 1 and 2 are shown as 1, 2, 3; a slide without a
                            // readable order compares as equal, and Collections.sort keeps equal
                            // items in their stored order.
                            return Integer.compare(first.getInt("order"), second.getInt("order"));
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
            } catch (Exception e) {
                AppLogger.log("Exception", "Exception: " + e.getMessage());
            }
            for (int i = 0; i < sortedSlides.size(); i++) {
                this.slides.put(sortedSlides.get(i));
            }
            this.dotHighlights = new int[this.slides.length()];
            this.slideCount = this.slides.length();
            // Draws the dots with the first slide marked before any page-change callback runs.
            drawDots(0);
        }
        this.pagerAdapter = new SliderAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Each newly selected page redraws the dots with that page marked.
        this.viewPager.registerOnPageChangeCallback(pageChangedCb);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is consumed here and goes home with the same extras as the back button
        // image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
            if (DriefCaseApplication.useAppNavigation()) {
                intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
            }
            intent.putExtra("DontShowReview", true);
            intent.putExtra("hideMoreAboutDfc", true);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private class SliderAdapter extends FragmentStateAdapter {
        public SliderAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public int getItemCount() {
            return MoreAboutDfcSliderActivity.this.slideCount;
        }

        @Override
        public Fragment createFragment(int position) {
            try {
                // A slide without img_url gives a fragment with an empty URL instead of failing
                // the page.
                return new SlideImageFragment(((JSONObject) MoreAboutDfcSliderActivity.this.slides.get(position)).getString("img_url"));
            } catch (Exception e) {
                AppLogger.log("Exception", "Exception: " + e.getMessage());
                return new SlideImageFragment("");
            }
        }
    }

}
